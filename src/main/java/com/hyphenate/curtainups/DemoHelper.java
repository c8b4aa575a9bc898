package com.hyphenate.curtainups;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.cache.UserCacheManager;
import com.hyphenate.curtainups.db.UserDao;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * App-wide chat state: the signed-in user and their contacts, kept in UserDao and matched to the
 * chat server's list; also gives the chat UI its profile provider.
 */
public class DemoHelper {
    private static DemoHelper instance;
    private Context appContext;
    private Map<String, EaseUser> contactList;
    private String contactsOwner;

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /** Called once at app start. The provider answers every user name from UserCacheManager. */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        contactList = null;
        contactsOwner = null;
        EaseUI.getInstance().setUserProfileProvider(username -> UserCacheManager.get(username));
    }

    public String getCurrentUsernName() {
        return EMClient.getInstance().getCurrentUser();
    }

    /**
     * The signed-in user's contacts by user name (empty when signed out). The map is the one kept
     * here, so removing from it updates the list. It is loaded from UserDao when the user changes
     * and brought in line with the chat server's list, stored again when that list differs.
     */
    public synchronized Map<String, EaseUser> getContactList() {
        String me = getCurrentUsernName();
        if (me == null) {
            return new Hashtable<>();
        }
        if (contactList == null || !me.equals(contactsOwner)) {
            contactsOwner = me;
            contactList = new UserDao(appContext).getContactList();
        }
        List<String> names = EMClient.getInstance().contactManager().getAllContactsFromServer();
        if (names.size() != contactList.size() || !contactList.keySet().containsAll(names)) {
            contactList.clear();
            List<EaseUser> users = new ArrayList<>();
            for (String name : names) {
                EaseUser user = new EaseUser(name);
                contactList.put(name, user);
                users.add(user);
            }
            new UserDao(appContext).saveContactList(users);
        }
        return contactList;
    }
}
