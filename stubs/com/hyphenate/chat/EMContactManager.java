// Stand-in for the chat SDK (Hyphenate/Easemob): contacts and blacklist of the signed-in user.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.List;

/** The signed-in user's contacts (always mutual) and blacklist in the in-process cloud. */
public class EMContactManager {
    EMContactManager() {
    }

    public List<String> getAllContactsFromServer() {
        return EMCloud.contactsOf(EMClient.getInstance().getCurrentUser());
    }

    /** The stand-in's peer accepts at once: both become contacts. */
    public void addContact(String username, String reason) {
        EMCloud.addContact(EMClient.getInstance().getCurrentUser(), username);
    }

    public void deleteContact(String username) {
        EMCloud.deleteContact(EMClient.getInstance().getCurrentUser(), username);
    }

    /** Blacklists the user (their messages are no longer delivered); callback on a background thread. */
    public void aysncAddUserToBlackList(final String username, boolean both, final EMCallBack callback) {
        final String user = EMClient.getInstance().getCurrentUser();
        new Thread(() -> {
            EMCloud.block(user, username);
            callback.onSuccess();
        }).start();
    }

    public List<String> getBlackListUsernames() {
        return EMCloud.blacklistOf(EMClient.getInstance().getCurrentUser());
    }
}
