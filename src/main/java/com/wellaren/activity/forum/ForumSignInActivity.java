package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.coffi.channel.app.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccountState;

/** Takes a user name and password and stores them for the account of ARG_MODULE_ID. */
public final class ForumSignInActivity extends AppCompatActivity {

	/** {@inheritDoc} */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		findViewById(R.id.sign_in).setOnClickListener(view -> {
			// Only stores them: the account screen's reload signs in with what is stored.
			final ApplicationContext app = (ApplicationContext) getApplicationContext();
			final ForumAccountState account = app.forumRepository.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
			app.credentialStore.setUserName(account, text(R.id.user_name));
			app.credentialStore.setPassword(account, text(R.id.password));
			setResult(RESULT_OK);
			finish();
		});
	}

	private String text(final int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}
}
