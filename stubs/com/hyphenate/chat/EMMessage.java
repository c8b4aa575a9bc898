// Stand-in for the chat SDK (Hyphenate/Easemob): a chat message.
package com.hyphenate.chat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** A text message from the signed-in user to a user or a group, with extension attributes. */
public class EMMessage {
    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private final String msgId = String.valueOf(ids.incrementAndGet());
    private final long msgTime = System.currentTimeMillis();
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    private ChatType chatType = ChatType.Chat;

    private EMMessage(String from, String to, EMMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    /** A text message from the signed-in user; to is a user name or, for group chats, a group id. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, new EMTextMessageBody(content));
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public synchronized void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public synchronized String getStringAttribute(String key, String defaultValue) {
        Object v = attributes.get(key);
        return v == null ? defaultValue : v.toString();
    }

    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object v = attributes.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    /** SEND when the signed-in user wrote it, else RECEIVE. */
    public Direct direct() {
        return from != null && from.equals(EMClient.getInstance().getCurrentUser()) ? Direct.SEND : Direct.RECEIVE;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public EMMessageBody getBody() {
        return body;
    }
}
