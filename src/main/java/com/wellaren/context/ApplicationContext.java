package com.wellaren.context;

import android.app.Application;

import com.wellaren.data.CredentialStore;
import com.wellaren.data.ForumRepository;

import org.json.JSONObject;

import java.util.Scanner;

/** The app: holds the settings, the forum repository and the stored credentials. */
public final class ApplicationContext extends Application {

	public ConfigManager configManager;
	public ForumRepository forumRepository;
	public CredentialStore credentialStore;

	/** {@inheritDoc} */
	@Override
	public final void onCreate() {
		super.onCreate();
		try {
			configManager = new ConfigManager(new JSONObject(new Scanner(getAssets().open("settings.json"), "UTF-8")
					.useDelimiter("\\A").next()));
		} catch (Exception ex) {
			throw new IllegalStateException("Unreadable settings", ex);
		}
		forumRepository = new ForumRepository(configManager.forumUrl);
		credentialStore = new CredentialStore(this);
	}

	/** The app's settings, from assets/settings.json. */
	public static final class ConfigManager {
		/** The forum module that the account screen shows. */
		public final long moduleId;
		/** The forum server's address, ending with a slash. */
		public final String forumUrl;
		public final Theme theme = new Theme();

		ConfigManager(final JSONObject settings) throws Exception {
			moduleId = settings.getLong("moduleId");
			forumUrl = settings.getString("forumUrl");
			theme.PrimaryBgColor = settings.getJSONObject("theme").getString("PrimaryBgColor");
			theme.ActionBarBgColor = settings.getJSONObject("theme").getString("ActionBarBgColor");
		}
	}

	public static final class Theme {
		/** "DARK" picks the dark layouts; anything else the light ones. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}
}
