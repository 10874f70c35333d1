/*
 * Shows a forum module's account screen as two cards. One card holds account actions: sign in,
 * sign up, messages, conversations, profile and sign out. The other holds forum rows: people and
 * statistics. Every row opens a forum activity for the same module id. onActivityCreated reads the
 * module id, fetches the account state, hides both card views and starts LoadCardsTask. When that
 * task ends, new cards are built from the account's current state and put into the views, and the
 * options menu is rebuilt. The refresh item and a result with request code 111 start the load
 * again. A submitted search opens the forum search activity, and sign out clears local credentials
 * before a background task ends the server session.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.coffi.channel.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener, so query submits and closes of the menu's search
 * view land in the three callbacks at the end of the class.
 */
public final class ForumAccountFragment extends BaseFragment  implements  SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	
	/**
	 * Assigned each time onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching
	 * a search.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;

	/**
	 * Set in onCreate; the theme, the forum repository and the credential store are all reached
	 * through it, so the other lifecycle methods depend on onCreate having run first.
	 */
	protected ApplicationContext appContext;
	/** {@inheritDoc} */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast only succeeds when the app's Application subclass is ApplicationContext; any
		// other class throws ClassCastException here.
		appContext = (ApplicationContext) getActivity().getApplicationContext();

	}

	/** {@inheritDoc} */
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Any PrimaryBgColor other than exactly "DARK" gets the light layout; the row layouts and
		// header title colours use the same test, so they match this choice.
		if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}

	}

	/**
	 * Read from the ARG_MODULE_ID argument and passed as the same extra to every activity this
	 * screen opens, as well as to the repository calls.
	 */
	protected long moduleId;
	/**
	 * Both cards read this object when they are built, so they show whatever config and user it
	 * holds at the moment the load finishes.
	 */
	private ForumAccountState account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	/** {@inheritDoc} */
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent, so a missing argument yields module id
		// 0 rather than an exception.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumRepository.getAccount(moduleId);

		// Looked up through the activity rather than this fragment's own view, so the first view
		// with this id anywhere in the activity is used.
		accountCard = getActivity().findViewById(
				R.id.card_account);
		// Both cards stay hidden until the first load finishes, so empty cards are never shown
		// while data is fetched.
		accountCard.setVisibility(View.GONE);
		
		forumCard = getActivity().findViewById(
				R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		
		// Kept in a field so the refresh item can tell whether a load is still running.
		loadTask = new LoadCardsTask();
		loadTask.execute();
	}

	/** {@inheritDoc} */
	@Override
	public final void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any failure while setting up the menu is logged, and the menu stays as it was inflated.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			
			// Search needs guest search or a signed-in user, and also a MainActivity host. The
			// icon choice below sits in this branch too, so when search is hidden the refresh icon
			// keeps its default from the menu resource.
			if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				// This inner try keeps a failing search view setup from skipping the icon colours
				// below.
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// Searchable info comes from the host activity's component; if no
					// SearchManager is returned, the view simply has no searchable info.
					final SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						final SearchableInfo searchableInfo = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					searchView.setOnQueryTextListener(this);

					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				
				// White icons when white contrasts best with the action bar colour
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Null until onActivityCreated, and replaced each time a new load starts.
	 */
	private LoadCardsTask loadTask;

	/** {@inheritDoc} */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_refresh:
			// A new load starts only when none exists yet or the last one has FINISHED. Refresh
			// taps during a running load are ignored.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;
			
		}
		// Every item, refresh included, still goes to super, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	public final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 reloads the cards; any other result is passed to super and nothing
		// else happens.
		if (requestCode == 111) {
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}
	
	/**
	 * Hides the progress bar once its fade-out animation ends, so the bar drops out of the layout
	 * after the fade instead of staying in place.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;
		
		public ProgressHideListener(final ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(final Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public final void onAnimationEnd(final Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Card with forum-level rows; its overrides build the header, the list of rows, the row layout
	 * and the binding of each row.
	 */
	public final class ForumInfoCard extends a_2 {

		public ForumInfoCard(final Context context) {			
			super(context);
		}

		@Override
		protected final i a() {
			// The title is the localised "forum" string; imageUrl stays null, so the header's bind
			// code hides the icon.
			ForumHeaderCard card = new ForumHeaderCard(v);
			card.A = getString(R.string.forum);
			return card;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<c_2> c() {
			// Each call builds a fresh list, and the rows field keeps the latest one.
			rows = new ArrayList<c_2>();
			
			// People needs loaded config, a visible member list, and either the guest flag exactly
			// "1" or a signed-in user. A guest with the flag "0" sees only Statistics, and null
			// config means no People row.
			if ((account.forumConfig != null)
					&& !account.isMemberListHidden()
					&& ((account.forumConfig.guestMemberListEnabled != null && account.forumConfig.guestMemberListEnabled
									.equals("1")) || account.isSignedIn())) {
				ForumInfoRow row = new ForumInfoRow(this);
				row.label = getString(R.string.people);
				row.action = "PEOPLE";
				row.iconRes = R.drawable.ic_group_grey600_48dp;
				rows.add(row);
			}
			
			{
				// Statistics is added unconditionally, so this card always has at least one row.
				ForumInfoRow row = new ForumInfoRow(this);
				row.label = getString(R.string.statistics);
				row.action = "STATISTICS";
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			
			return rows;
		}

		private List<c_2> rows;

		public final class ForumInfoRow extends a_3 {
			public String label;
			/**
			 * No row built in this file sets value, so the value view is given null and shows no
			 * text.
			 */
			public String value;
			public int iconRes;
			public String action;

			public ForumInfoRow(final b_2 parent) {
				super(parent);
				// The click handler branches on the row's action string; any action other than
				// STATISTICS or PEOPLE does nothing. The activity is started from the host
				// activity with the module id as an extra.
				a(new d_2() {
					@Override
					public final void a(c_2 object) {
						ForumInfoRow row = (ForumInfoRow) object;

						if (row.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (row.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}

		@Override
		public final int d() {
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}

		}

		/**
		 * Binds a row's label, value and icon to its view.
		 */
		@Override
		public final View a(c_2 object, View view) {
			final TextView name = view.findViewById(R.id.row_label);
			final TextView value = view.findViewById(R.id.row_value);
			final ImageView icon = view.findViewById(R.id.icon);
			ForumInfoRow row = (ForumInfoRow) object;

			name.setText(row.label);
			value.setText(row.value);
			icon.setImageResource(row.iconRes);
			// Every icon gets the same fixed blue tint at alpha 200 of 255, whatever the theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		public final class ForumHeaderCard extends i {
			
			public String imageUrl;

			public ForumHeaderCard(final Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(final View view) {
				// Each part is checked separately: a null view, a missing icon or a missing title
				// just skips that part. An empty imageUrl hides the icon, and an image load
				// failure is logged while the title is still set.
				if (view != null) {

					SimpleDraweeView imageView = view
							.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						if (TextUtils.isEmpty(imageUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try {
								imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
										.a(false)
										.a(imageView.getController()).c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView titleView = view
							.findViewById(R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(A);
						// The title colour follows the same DARK test that picked the layouts.
						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							titleView
									.setTextColor(appContext.getResources()
											.getColor(
													R.color.theme_dark_title));
						} else {
							titleView
									.setTextColor(appContext.getResources()
											.getColor(
													R.color.theme_light_title));
						}
					}
				}
			}
		}
		

	}

	public final class AccountCard extends a_2 {

		public AccountCard(final Context context) {
			super(context);
		}

		@Override
		protected final i a() {
			AccountHeaderCard card = new AccountHeaderCard(v);
			// The user's name and avatar are shown only when signed in with a non-empty name.
			// Otherwise the title is the localised "account" string, and imageUrl stays null so
			// the header shows the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.name)) {
				card.A = account.user.name;
				card.imageUrl = account.user.avatarUrl;
			} else {
				card.A = getString(R.string.account);
			}
			return card;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<c_2> c() {
			rows = new ArrayList<c_2>();
			// Rows come in a fixed order: a guest gets Sign in and, when signUpEnabled is exactly
			// "1", Sign up. A signed-in user gets Messages and Conversations where enabled, then
			// Profile and Sign out. For example, a signed-in user with messages off and
			// conversations on gets Conversations, Profile, Sign out.
			if (!account.isSignedIn()) {
				AccountRow row = new AccountRow(this);
				row.label = getString(R.string.sign_in);
				row.action = "SIGNIN";
				row.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(row);
			}
			
			if ((!account.isSignedIn())
					&& (account.forumConfig != null && account.forumConfig.signUpEnabled != null && account.forumConfig.signUpEnabled
							.equals("1"))) {
				AccountRow row = new AccountRow(this);
				row.label = getString(R.string.sign_up);
				row.action = "SIGNUP";
				row.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(row);
			}
		
			if ((account.isSignedIn()) && account.isMessagesEnabled()) {
				AccountRow row = new AccountRow(this);
				row.label = getString(R.string.messages);
				row.action = "MESSAGE";
				row.iconRes = R.drawable.ic_message_grey600_18dp;
				rows.add(row);
			}
			if ((account.isSignedIn()) && account.isConversationsEnabled()) {
				AccountRow row = new AccountRow(this);
				row.label = getString(R.string.conversations);
				row.action = "CONVERSATION";
				row.iconRes = R.drawable.ic_message_grey600_18dp;
				rows.add(row);
			}
			if ((account.isSignedIn())) {
				AccountRow row = new AccountRow(this);
				row.label = getString(R.string.profile);
				row.action = "PROFILE";
				row.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				rows.add(row);
			}
			if ((account.isSignedIn())) {
				AccountRow row = new AccountRow(this);
				row.label = getString(R.string.sign_out);
				row.action = "SIGNOUT";
				row.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		private List<c_2> rows;

		public final class AccountRow extends a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountRow(b_2 parent) {
				super(parent);
				a(new d_2() {
					@Override
					public final void a(c_2 object) {
						AccountRow row = (AccountRow) object;
						if (row.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (row.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (row.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (row.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (row.action.equals("PROFILE")) {
							// Sign-in is checked again at click time, because the account can
							// change after the rows were built; the user's name and id go to the
							// profile screen.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.name);
								intent.putExtra("ARG_USER_ID", account.user.id);
								getActivity().startActivity(intent);
							}
						} else if (row.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign in and sign up are started through the host activity with
							// request codes 3 and 7, so their results go to that activity's
							// onActivityResult.
							getActivity().startActivityForResult(intent, 3);
						} else if (row.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (row.action.equals("SIGNOUT")) {
							
							
							// A confirmation dialog comes first; choosing No dismisses it and
							// changes nothing.
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(
												DialogInterface dialog,
												int which) {
											
											// The user and the stored user name and password are
											// cleared on the UI thread before SignOutTask starts,
											// so they are gone whatever the server sign-out
											// returns.
											account.user = null;
											appContext.credentialStore
											.setUserName(account, null);
											appContext.credentialStore
											.setPassword(account, null);
											new SignOutTask().execute();
											// The drawer is refreshed at once, without waiting for
											// SignOutTask. The cards are not rebuilt here and keep
											// their signed-in rows until the next load.
											if (getActivity() instanceof MainActivity) {
												((MainActivity)getActivity()).refreshDrawer();
											}
										}

									}).setNegativeButton(getString(R.string.no), null)
							.show();
				}
						
					}
				});
			}
		}

		@Override
		public final int d() {
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}

		}

		/**
		 * Binds a row's label, value and icon to its view.
		 */
		@Override
		public final View a(c_2 object, View view) {
			final TextView name = view.findViewById(R.id.row_label);
			final TextView value = view.findViewById(R.id.row_value);
			final ImageView icon = view.findViewById(R.id.icon);
			AccountRow row = (AccountRow) object;

			name.setText(row.label);
			value.setText(row.value);
			icon.setImageResource(row.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		public final class AccountHeaderCard extends i {
			
			public String imageUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(final View view) {
				// Unlike the forum header, an empty imageUrl here shows the theme's default avatar
				// instead of hiding the icon.
				if (view != null) {

					SimpleDraweeView imageView = view
							.findViewById(R.id.card_header_ico);
					if (imageView != null) {
							try {
								// Without an avatar URL, show the theme's default avatar
								if (TextUtils.isEmpty(imageUrl)) {
									if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
										imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
												.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a())
												.a(false)
												.a(imageView.getController()).c());
									} else {
										imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
												.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a())
												.a(false)
												.a(imageView.getController()).c());
									}
								} else {
									imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a())
											.a(false)
											.a(imageView.getController()).c());
								}
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
					}

					TextView titleView = view
							.findViewById(R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(A);
						if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
							titleView
									.setTextColor(appContext.getResources()
											.getColor(
													R.color.theme_dark_title));
						} else {
							titleView
									.setTextColor(appContext.getResources()
											.getColor(
													R.color.theme_light_title));
						}
					}
				}
			}
		}
		

	}

	private final class LoadCardsTask extends BackgroundTask {

		/** {@inheritDoc} */
		@Override
		protected final void onPreExecute() {
			// getView can be null when this runs; the resulting exception is logged and the bar
			// stays as it was.
			try {
				ProgressBar progressBar = getView()
						.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}


		/** {@inheritDoc} */
		@Override
		protected final Object doInBackground() {
			// The Boolean result is ignored by onPostExecute, which builds the cards either way,
			// so a failed load shows rows based on whatever state the account already has.
			return ensureAccountLoaded();
		}
		
		/**
		 * Config is fetched only if missing, and the user is fetched only if missing. With no
		 * session, it first signs in with the stored user name and password. An exception stops
		 * the remaining steps: a failed config load skips the user load, and false is returned.
		 */
		private Boolean ensureAccountLoaded() {
			Boolean isAccLoaded = true;
			try {
				if (account.forumConfig == null) {
					appContext.forumRepository.loadForumConfig(moduleId);
				}

				if (account.user == null) {
					if (!appContext.forumRepository.hasSession()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumRepository.signIn(username, password);
					}
					appContext.forumRepository.loadUser(moduleId);
				}
				
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				isAccLoaded = false;
			}
			return isAccLoaded;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// isAdded guards against the fragment having been detached while the work ran, when
			// getActivity would return null.
			if (isAdded()) {
				AccountCard newAccountCard = new AccountCard(appContext);

				newAccountCard.w();				
				// The first load attaches the new card to an empty view; later loads pass the new
				// card to the view that already has one.
				if (accountCard.getCard() == null) {
					accountCard.setCard(newAccountCard);
				} else {
					accountCard.a(newAccountCard);
				}

				accountCard.setVisibility(View.VISIBLE);

				ForumInfoCard newInfoCard = new ForumInfoCard(
						appContext);

				newInfoCard.w();				
				if (forumCard.getCard() == null) {
					forumCard.setCard(newInfoCard);
				} else {
					forumCard.a(newInfoCard);
				}

				forumCard.setVisibility(View.VISIBLE);
				// The menu was built before this load; search shows by the account as loaded now.
				getActivity().supportInvalidateOptionsMenu();

				try {
					// getView is checked because the fragment can still be added after its view
					// has been destroyed.
					if (getView() != null) {
						ProgressBar progressBar = getView()
								.findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new ProgressHideListener(
								progressBar));
						// The fade-out runs first, and ProgressHideListener sets the bar to GONE
						// when it ends.
						progressBar.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				
			}
		}
		
		/** {@inheritDoc} */
		@Override
		protected final void onCancelled() {
		}

	}

	
	/**
	 * Ends the server session for this module off the UI thread; the local user and credentials
	 * were already cleared before it started.
	 */
	private final class SignOutTask extends BackgroundTask {

		private boolean signedOut;

		/** {@inheritDoc} */
		@Override
		protected final void onPreExecute() {

		}


		/** {@inheritDoc} */
		@Override
		protected final Object doInBackground() {
			// The repository's session and token are cleared after the sign-out call, whatever it
			// returned, unless that call throws.
			signedOut = appContext.forumRepository.signOut(moduleId);
			appContext.forumRepository.session = null;
			appContext.forumRepository.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				if (isAdded()) {					
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}
		/** {@inheritDoc} */
		@Override
		protected final void onCancelled() {
		}

	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves the SearchView's default handling of text changes in place.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens the search screen with the module id and query, then collapses the search item.
		// Returning true marks the submit as handled by this listener rather than by the
		// SearchView.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView clear and collapse itself as usual.
		return false;
	}
	
}
