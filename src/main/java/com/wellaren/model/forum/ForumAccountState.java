package com.wellaren.model.forum;

/** A forum module's account: the forum's config and the signed-in user, each null until loaded. */
public final class ForumAccountState {

	public final long moduleId;
	public ForumConfig forumConfig;
	public User user;

	public ForumAccountState(final long moduleId) {
		this.moduleId = moduleId;
	}

	public final boolean isSignedIn() {
		return user != null;
	}

	public final boolean isGuestSearchEnabled() {
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public final boolean isMemberListHidden() {
		return forumConfig != null && "1".equals(forumConfig.memberListHidden);
	}

	public final boolean isMessagesEnabled() {
		return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
	}

	public final boolean isConversationsEnabled() {
		return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
	}

	/** The forum's switches, each "1" when on, as the server names them. */
	public static final class ForumConfig {
		public String guestSearchEnabled;
		public String guestMemberListEnabled;
		public String memberListHidden;
		public String signUpEnabled;
		public String messagesEnabled;
		public String conversationsEnabled;
	}

	public static final class User {
		public long id;
		public String name;
		public String avatarUrl;
	}
}
