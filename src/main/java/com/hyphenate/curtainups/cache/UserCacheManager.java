package com.hyphenate.curtainups.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.MyApplication;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Nick and avatar URL of every user seen, kept in SharedPreferences and handed out as one
 * EaseUser object per user name (so a change made on it shows everywhere).
 */
public class UserCacheManager {
    private static final Map<String, EaseUser> users = new HashMap<>();
    private static Context loadedFor;

    /** The store of the running app; objects loaded for an earlier app instance are dropped. */
    private static SharedPreferences preferences() {
        Context context = MyApplication.applicationContext;
        if (context != loadedFor) {
            users.clear();
            loadedFor = context;
        }
        return context.getSharedPreferences("user_cache", Context.MODE_PRIVATE);
    }

    /** The user's cached nick (the user name when none or a blank one is cached) and avatar. */
    public static synchronized EaseUser get(String username) {
        SharedPreferences preferences = preferences();
        EaseUser user = users.get(username);
        if (user == null) {
            user = new EaseUser(username);
            String nick = preferences.getString("nick/" + username, null);
            user.setNick(TextUtils.isEmpty(nick) || nick.trim().isEmpty() ? username : nick);
            user.setAvatar(preferences.getString("avatar/" + username, null));
            users.put(username, user);
        }
        return user;
    }

    /** Stores the nick, and the avatar URL when it is not empty (an empty one keeps the old). */
    public static synchronized void save(String username, String nick, String avatarUrl) {
        SharedPreferences.Editor editor = preferences().edit().putString("nick/" + username, nick);
        if (!TextUtils.isEmpty(avatarUrl)) {
            editor.putString("avatar/" + username, avatarUrl);
        }
        editor.commit();
        users.remove(username);
    }

    /** Stores a new avatar URL for the signed-in user. */
    public static synchronized void updateMyAvatar(String avatarUrl) {
        String me = EMClient.getInstance().getCurrentUser();
        preferences().edit().putString("avatar/" + me, avatarUrl).commit();
        users.remove(me);
    }
}
