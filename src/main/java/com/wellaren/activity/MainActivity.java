package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.coffi.channel.app.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumAccountState;

/** The launcher: the forum account screen of the module in the settings, with a drawer. */
public final class MainActivity extends AppCompatActivity {

	/** {@inheritDoc} */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		final ApplicationContext app = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(app.configManager.theme.ActionBarBgColor)));
		if (savedInstanceState == null) {
			final Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", app.configManager.moduleId);
			final ForumAccountFragment fragment = new ForumAccountFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
		refreshDrawer();
	}

	/** Shows the signed-in user's name on the drawer's account line, else Sign in. */
	public final void refreshDrawer() {
		final ApplicationContext app = (ApplicationContext) getApplicationContext();
		final ForumAccountState account = app.forumRepository.getAccount(app.configManager.moduleId);
		((TextView) findViewById(R.id.drawer_account)).setText(
				account.isSignedIn() ? account.user.name : getString(R.string.sign_in));
	}

	/** {@inheritDoc} */
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts sign-in (3) and sign-up (7) through this activity; 111 reloads its cards.
		if (requestCode == 3 || requestCode == 7) {
			refreshDrawer();
			getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(111, resultCode, data);
		}
	}
}
