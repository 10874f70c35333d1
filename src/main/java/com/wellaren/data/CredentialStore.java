/*
 * Keeps each forum account's user name and password in one private SharedPreferences file. Entries
 * are keyed by the account's module id, so module 1 uses "1.userName" and "1.password".
 * ForumSignInActivity writes both values, and the account screen's reload reads them to sign in.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccountState;

/** The user name and password kept for each forum account; null clears them. */
public final class CredentialStore {

	private final SharedPreferences preferences;

	public CredentialStore(final Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public final String getUserName(final ForumAccountState account) {
		return preferences.getString(account.moduleId + ".userName", null);
	}

	public final String getPassword(final ForumAccountState account) {
		return preferences.getString(account.moduleId + ".password", null);
	}

	public final void setUserName(final ForumAccountState account, final String userName) {
		// apply() changes the in-memory preferences at once and writes to disk later, so a read
		// straight after sees the new value.
		preferences.edit().putString(account.moduleId + ".userName", userName).apply();
	}

	public final void setPassword(final ForumAccountState account, final String password) {
		preferences.edit().putString(account.moduleId + ".password", password).apply();
	}
}
