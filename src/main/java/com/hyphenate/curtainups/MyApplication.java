package com.hyphenate.curtainups;

import android.app.Application;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.utils.PreferenceManager;

/**
 * The app: starts the chat client, the preferences and DemoHelper (which sets the chat UI's
 * profile provider).
 */
public class MyApplication extends Application {
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        EMClient.getInstance().init(this);
        PreferenceManager.init(this);
        DemoHelper.getInstance().init(this);
    }
}
