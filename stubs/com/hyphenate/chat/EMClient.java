// Stand-in for the chat SDK (Hyphenate/Easemob): the client entry point, signed in to the in-process cloud.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signs users in to the in-process chat cloud (EMCloud) and hands out the managers. The signed-in
 * user is kept in the SharedPreferences of the init Context, so it survives a restart.
 */
public class EMClient {
    private static final String KEY_USER = "current_user";
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMCallManager callManager = new EMCallManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private SharedPreferences prefs;
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** Restores the user signed in before the app last stopped. */
    public void init(Context context) {
        prefs = context.getSharedPreferences("em_client", Context.MODE_PRIVATE);
        currentUser = prefs.getString(KEY_USER, null);
    }

    /** Signs in on a background thread; a new name becomes an account with this password. */
    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(() -> {
            if (!EMCloud.signIn(username, password)) {
                callback.onError(EMError.USER_AUTHENTICATION_FAILED, "invalid password");
                return;
            }
            currentUser = username;
            prefs.edit().putString(KEY_USER, username).apply();
            for (EMConnectionListener l : connectionListeners) l.onConnected();
            callback.onSuccess();
        }).start();
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        if (prefs != null) prefs.edit().remove(KEY_USER).apply();
        return 0;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
