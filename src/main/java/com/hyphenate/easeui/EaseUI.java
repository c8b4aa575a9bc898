package com.hyphenate.easeui;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Holds the chat UI's user profile provider, which the app sets at start.
 */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private EaseUserProfileProvider userProvider;

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return instance;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    /** Answers a user's nick and avatar by user name. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
