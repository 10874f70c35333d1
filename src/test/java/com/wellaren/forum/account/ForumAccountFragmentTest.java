/*
 * Runs MainActivity's account screen against a ForumServer stub that serves
 * stubs/server/forum.properties on a local port. Each test starts the activity, waits until the
 * load hides the progress bar, and then checks the cards' rows, the theme, the menu and which
 * screens get started with which extras. The tests and the screens share one ForumAccountState,
 * because getAccount keeps a single state per module. They also assume the settings' module is 1,
 * the id that started() asserts.
 */
package com.wellaren.forum.account;

import static com.wellaren.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coffi.channel.app.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.util.ColorUtils;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public final class ForumAccountFragmentTest {

	/**
	 * Robolectric builds a new application for each test, so settings, repository and credentials
	 * start fresh every time.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	/**
	 * This is the same object the screens read and change, so setting fields on it alters what the
	 * next start shows.
	 */
	private final ForumAccountState account = app.forumRepository.getAccount(1);
	private final ForumServer server;
	private final HttpServer http;

	public ForumAccountFragmentTest() throws Exception {
		server = new ForumServer(Paths.get("stubs/server/forum.properties"));
		// Port 0 lets the system choose a free port, which the next line reads back.
		http = server.start(0);
		// The URL ends with a slash because call() appends its path directly, for example
		// ".../config?module=1". It is replaced before any activity starts loading.
		app.forumRepository.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		app.getApplicationInfo().targetSdkVersion = 34; // Android 9+ rules for starting screens
	}

	@After
	public void stopServer() {
		// Tests that already stopped the server call stop again here.
		http.stop(0);
	}

	private MainActivity start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForLoad(activity);
		return activity;
	}

	private void storeCredentials() {
		app.credentialStore.setUserName(account, "alice");
		app.credentialStore.setPassword(account, "wonderland");
	}

	/**
	 * Takes the next activity the application was asked to start, and fails if its class differs
	 * or ARG_MODULE_ID is not 1. It returns the intent so callers can check further extras.
	 */
	private Intent started(final Class<?> screen) {
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	private static ImageView avatar(final MainActivity activity) {
		return activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
	}

	/** The screen's and rows' layouts by their colours, the default avatar and the title colour. */
	private void assertTheme(final MainActivity activity, final String colors, final int avatar, final int title) {
		// The progress bar's parent is the screen whose background colour is checked.
		final View screen = (View) activity.findViewById(R.id.progress).getParent();
		// This compares "background label" as ARGB hex, for example "ffeeeeee ff212121" for the
		// light theme. It uses the first row label the screen holds.
		assertEquals(colors, Integer.toHexString(((ColorDrawable) screen.getBackground()).getColor()) + " "
				+ Integer.toHexString(((TextView) screen.findViewById(R.id.row_label)).getCurrentTextColor()));
		// Only the default avatar's resource id is compared, because a signed-out account has no
		// avatar URL.
		assertEquals(avatar, shadowOf(avatar(activity).getDrawable()).getCreatedFromResId());
		assertEquals(app.getColor(title), ((TextView) activity.findViewById(R.id.card_forum)
				.findViewById(R.id.card_header_title)).getCurrentTextColor());
	}

	@Test
	public void opensLightSignedOutWithGuestSearchAndDarkAfterAFailedLoad() throws Exception {
		MainActivity activity = start();
		assertEquals("Account, Sign in, Sign up", texts(activity, R.id.card_account));
		assertEquals("Forum, People, Statistics", texts(activity, R.id.card_forum));
		assertTheme(activity, "ffeeeeee ff212121", R.drawable.default_avatar_light, R.color.theme_light_title);
		// Statistics is shown to guests even without any config flags.
		click(activity, R.id.card_forum, "Statistics");
		started(ForumStatisticsActivity.class);
		// The search item is visible here because the stub's config turns on guest search.
		final MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		((SearchView) search.getActionView()).setQuery("cats", true);
		assertEquals("cats", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));

		// With the server stopped the next load fails. Clearing forumConfig keeps the first
		// start's config out of the second start, and DARK selects the dark layouts.
		http.stop(0);
		account.forumConfig = null;
		app.configManager.theme.PrimaryBgColor = "DARK";
		activity = start();
		// With no config, the Sign up row and the People row are both dropped.
		assertEquals("Account, Sign in", texts(activity, R.id.card_account));
		assertEquals("Forum, Statistics", texts(activity, R.id.card_forum));
		assertTheme(activity, "ff212121 ffffffff", R.drawable.default_avatar_dark, R.color.theme_dark_title);
	}

	@Test
	public void refreshDuringALoadStartsNoSecondOne() throws Exception {
		// Takes connections but never answers, so the first load runs on.
		try (ServerSocket silent = new ServerSocket(0)) {
			app.forumRepository.url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			// The activity is set up without waitForLoad, because this load never ends.
			final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Accepting the first connection proves that a load has started; the refresh then
			// comes while it is still open.
			try (Socket first = silent.accept()) {
				shadowOf(activity).clickMenuItem(R.id.menu_refresh);
				silent.setSoTimeout(500);
				// If the refresh had opened a second connection, the server would have queued it
				// and accept would return it. A timeout therefore proves no second request was
				// made.
				assertThrows(SocketTimeoutException.class, silent::accept);
			}
		}
	}

	@Test
	public void contrastColorIsWhiteOnDarkAndBlackOnLight() {
		// Brightness of #1565C0 is 0.299·21 + 0.587·101 + 0.114·192 ≈ 87.5, which is at most 128,
		// so the result is white.
		assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#1565C0")));
		// Brightness of #FFEB3B is 0.299·255 + 0.587·235 + 0.114·59 ≈ 220.9, which is above 128,
		// so the result is black.
		assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
	}

	@Test
	public void signInScreenSignsInOnlyWithTheRightPassword() throws Exception {
		final MainActivity activity = start();
		// The right password comes second, overwriting the wrong one stored in the first pass.
		for (final String password : new String[] { "wrong", "wonderland" }) {
			click(activity, R.id.card_account, "Sign in");
			final IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(3, started.requestCode);
			final ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent)
					.setup().get();
			((TextView) signIn.findViewById(R.id.user_name)).setText("alice");
			((TextView) signIn.findViewById(R.id.password)).setText(password);
			signIn.findViewById(R.id.sign_in).performClick();
			// Passing the result code back runs MainActivity.onActivityResult with request 3,
			// which refreshes the drawer and makes the fragment reload and sign in with the stored
			// credentials.
			shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), null);
			waitForLoad(activity);
			// After a failed sign-in the account card keeps its "Account" title; after a
			// successful one the title is the user's name.
			assertEquals(password.equals("wrong"), texts(activity, R.id.card_account).startsWith("Account"));
		}
	}

	@Test
	public void signedInCardOpensProfileAndSignOutEndsTheSession() throws Exception {
		storeCredentials();
		final MainActivity activity = start();
		assertEquals("alice, Messages, Conversations, Profile, Sign out", texts(activity, R.id.card_account));
		// The avatar stub fetches the image on its own thread, so the test polls until a bitmap is
		// shown.
		assertTrue(waitFor(() -> avatar(activity).getDrawable() instanceof BitmapDrawable));
		click(activity, R.id.card_account, "Profile");
		final Intent profile = started(ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));

		// The token is saved so the test can later prove the server no longer accepts it.
		final String token = app.forumRepository.sessionToken;
		activity.refreshDrawer();
		click(activity, R.id.card_account, "Sign out");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the posted work from the dialog's confirm button before the drawer and the
		// store are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sign in", ((TextView) activity.findViewById(R.id.drawer_account)).getText().toString());
		assertNull(app.credentialStore.getUserName(account));
		assertNull(app.credentialStore.getPassword(account));
		// The token is cleared off the main thread, so the test polls for it.
		assertTrue(waitFor(() -> app.forumRepository.sessionToken == null));
		app.forumRepository.sessionToken = token;
		// Restoring the old token shows the server ended the session: call() throws on any status
		// but 200.
		assertThrows(Exception.class, () -> app.forumRepository.loadUser(1));
	}

	@Test
	public void rowsAndSearchFollowTheConfigFlags() throws Exception {
		// An empty config leaves every flag null, so each flag check on the account state returns
		// false.
		server.data.setProperty("config", "{}");
		final MainActivity activity = start();
		assertEquals("Account, Sign in", texts(activity, R.id.card_account));
		assertEquals("Forum, Statistics", texts(activity, R.id.card_forum));
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		// Signed in on the same screen, the member list and search are open without the guest flags.
		storeCredentials();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForLoad(activity);
		// Messages and Conversations stay hidden because their flags are off.
		assertEquals("alice, Profile, Sign out", texts(activity, R.id.card_account));
		assertEquals("Forum, People, Statistics", texts(activity, R.id.card_forum));
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
		click(activity, R.id.card_forum, "People");
		started(ForumPeopleActivity.class);
	}
}
