// Stand-in for the chat SDK (Hyphenate/Easemob): sends messages and keeps the signed-in user's conversations.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Messages and conversations of the signed-in user in the in-process cloud. */
public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** Stores the message for its sender and recipients; listeners hear it if it is for the signed-in user. */
    public void sendMessage(final EMMessage message) {
        if (EMCloud.deliver(message).contains(EMClient.getInstance().getCurrentUser())) {
            new Thread(() -> {
                for (EMMessageListener l : listeners) l.onMessageReceived(Collections.singletonList(message));
            }).start();
        }
    }

    public EMConversation getConversation(String id) {
        return EMCloud.conversation(EMClient.getInstance().getCurrentUser(), id, null, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        return EMCloud.conversation(EMClient.getInstance().getCurrentUser(), id, type, createIfNotExists);
    }

    public Map<String, EMConversation> getAllConversations() {
        return EMCloud.conversationsOf(EMClient.getInstance().getCurrentUser());
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
