package com.wellaren.data;

import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** The forum accounts, read from and changed on the forum server over HTTP. */
public final class ForumRepository {

	public String url;
	/** The server's answer to the last sign-in and the token in it; both null without a session. */
	public JSONObject session;
	public String sessionToken;
	private final Map<Long, ForumAccountState> accounts = new HashMap<>();

	public ForumRepository(final String url) {
		this.url = url;
	}

	/** The one state kept for the module, which every screen reads and changes. */
	public final synchronized ForumAccountState getAccount(final long moduleId) {
		ForumAccountState account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccountState(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public final void loadForumConfig(final long moduleId) throws Exception {
		final JSONObject answer = call("config?module=" + moduleId, null);
		final ForumAccountState.ForumConfig config = new ForumAccountState.ForumConfig();
		for (final Field flag : config.getClass().getFields()) {
			flag.set(config, answer.optString(flag.getName(), null));
		}
		getAccount(moduleId).forumConfig = config;
	}

	/** Opens a session; throws when there is nothing to sign in with or the server refuses. */
	public final void signIn(final String userName, final String password) throws Exception {
		if (userName == null || password == null) {
			throw new IllegalStateException("No stored credentials");
		}
		session = call("signin", "user=" + URLEncoder.encode(userName, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8"));
		sessionToken = session.getString("token");
	}

	public final boolean hasSession() {
		return sessionToken != null;
	}

	/** Fills the account's user with the session's user. */
	public final void loadUser(final long moduleId) throws Exception {
		final JSONObject answer = call("user", "token=" + sessionToken);
		final ForumAccountState.User user = new ForumAccountState.User();
		user.id = answer.getLong("id");
		user.name = answer.getString("name");
		user.avatarUrl = answer.optString("avatarUrl", null);
		getAccount(moduleId).user = user;
	}

	/** Ends the session on the server; false when the server did not. */
	public final boolean signOut(final long moduleId) {
		try {
			call("signout", "token=" + sessionToken);
			return true;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	/** Posts the form, or gets without one, and reads the JSON answer; any status but 200 throws. */
	private JSONObject call(final String path, final String form) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		try {
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes("UTF-8"));
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(path + ": HTTP " + connection.getResponseCode());
			}
			return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		} finally {
			connection.disconnect();
		}
	}
}
