/*
 * Keeps app preferences in one private SharedPreferences file behind a single shared instance.
 * init must run before getInstance, which returns null until then. The one operation edits the
 * stored set of user names still on their first sign-in.
 */
package com.hyphenate.curtainups.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * App preferences, opened at app start (MyApplication).
 */
public class PreferenceManager {
    private static final String KEY_FIRST_TIME_LOGIN = "first_time_login_usernames";
    private static PreferenceManager instance;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences("cu_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new PreferenceManager(context.getApplicationContext());
    }

    public static PreferenceManager getInstance() {
        return instance;
    }

    /** Takes the user off the set of users still on their first sign-in. */
    public void removeFirstTimeLoginUserName(String username) {
        // The stored set is copied before it is changed, because the set getStringSet returns must
        // not be modified in place. A missing key reads as empty, so nothing is removed or
        // written.
        Set<String> names = new HashSet<>(preferences.getStringSet(KEY_FIRST_TIME_LOGIN, Collections.<String>emptySet()));
        if (names.remove(username)) {
            preferences.edit().putStringSet(KEY_FIRST_TIME_LOGIN, names).apply();
        }
    }
}
