// Stand-in for the chat SDK (Hyphenate/Easemob): the chat cloud, kept in process.
package com.hyphenate.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts, contacts, blacklists, groups and conversations of every user, shared by the whole JVM.
 * Starts from /stubdata/users.json on the class path.
 */
class EMCloud {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Set<String>> contacts = new HashMap<>();
    private static final Map<String, Set<String>> blacklists = new HashMap<>();
    private static final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();

    static {
        try (InputStream in = EMCloud.class.getResourceAsStream("/stubdata/users.json")) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                JSONObject seed = new JSONObject(out.toString("UTF-8"));
                JSONArray users = seed.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    passwords.put(u.getString("username"), u.getString("password"));
                }
                JSONArray pairs = seed.getJSONArray("contacts");
                for (int i = 0; i < pairs.length(); i++) {
                    addContact(pairs.getJSONArray(i).getString(0), pairs.getJSONArray(i).getString(1));
                }
                JSONArray gs = seed.getJSONArray("groups");
                for (int i = 0; i < gs.length(); i++) {
                    JSONObject g = gs.getJSONObject(i);
                    List<String> members = new ArrayList<>();
                    members.add(g.getString("owner"));
                    JSONArray m = g.getJSONArray("members");
                    for (int j = 0; j < m.length(); j++) {
                        if (!members.contains(m.getString(j))) members.add(m.getString(j));
                    }
                    groups.put(g.getString("groupId"), new EMGroup(g.getString("groupId"), g.getString("groupName"), g.getString("owner"), members));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad /stubdata/users.json", e);
        }
    }

    /** True if the password is the user's; an unknown name becomes an account with it. */
    static synchronized boolean signIn(String username, String password) {
        String known = passwords.get(username);
        // An unknown name is registered with the given password on the spot, unlike the real chat
        // service, where signing in needs an existing account.
        if (known == null) passwords.put(username, password);
        return known == null || known.equals(password);
    }

    private static Set<String> setOf(Map<String, Set<String>> map, String user) {
        Set<String> set = map.get(user);
        if (set == null) map.put(user, set = new LinkedHashSet<>());
        return set;
    }

    static synchronized List<String> contactsOf(String user) {
        return new ArrayList<>(setOf(contacts, user));
    }

    static synchronized void addContact(String a, String b) {
        setOf(contacts, a).add(b);
        setOf(contacts, b).add(a);
    }

    static synchronized void deleteContact(String a, String b) {
        setOf(contacts, a).remove(b);
        setOf(contacts, b).remove(a);
    }

    static synchronized void block(String user, String other) {
        setOf(blacklists, user).add(other);
    }

    static synchronized List<String> blacklistOf(String user) {
        return new ArrayList<>(setOf(blacklists, user));
    }

    static synchronized List<EMGroup> groupsOf(String user) {
        List<EMGroup> list = new ArrayList<>();
        for (EMGroup g : groups.values()) {
            if (g.getMembers().contains(user)) list.add(g);
        }
        return list;
    }

    static synchronized EMGroup group(String groupId) {
        return groups.get(groupId);
    }

    static synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        return map == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(map);
    }

    /** The user's conversation with id, made when create is set (type null: one-to-one). */
    static synchronized EMConversation conversation(String user, String id, EMConversation.EMConversationType type, boolean create) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            if (!create) return null;
            conversations.put(user, map = new LinkedHashMap<>());
        }
        EMConversation c = map.get(id);
        if (c == null && create) {
            map.put(id, c = new EMConversation(id, type == null ? EMConversation.EMConversationType.Chat : type));
        }
        return c;
    }

    /**
     * Keeps the message in the sender's conversation and in each recipient's (the sender for a
     * one-to-one chat, the group for a group chat); returns the recipients.
     */
    static synchronized List<String> deliver(EMMessage m) {
        boolean single = m.getChatType() == EMMessage.ChatType.Chat;
        EMConversation.EMConversationType type = single ? EMConversation.EMConversationType.Chat : EMConversation.EMConversationType.GroupChat;
        conversation(m.getFrom(), m.getTo(), type, true).append(m, false);
        List<String> recipients = new ArrayList<>();
        if (single) {
            if (!setOf(blacklists, m.getTo()).contains(m.getFrom())) recipients.add(m.getTo());
        } else if (groups.containsKey(m.getTo())) {
            recipients.addAll(groups.get(m.getTo()).getMembers());
            recipients.remove(m.getFrom());
        }
        for (String r : recipients) {
            conversation(r, single ? m.getFrom() : m.getTo(), type, true).append(m, true);
        }
        return Collections.unmodifiableList(recipients);
    }
}
