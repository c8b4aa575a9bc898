package com.hyphenate.easeui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app (e.g. the server's "authToken") in one SharedPreferences file.
 */
public class SharedPreferenceUtils {
    private final SharedPreferences preferences;

    private SharedPreferenceUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("cu_settings", Context.MODE_PRIVATE);
    }

    /** A light wrapper: the platform keeps the file's SharedPreferences cached. */
    public static SharedPreferenceUtils getInstance(Context context) {
        return new SharedPreferenceUtils(context);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** Written at once (commit), so a reader right after sees the value. */
    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
