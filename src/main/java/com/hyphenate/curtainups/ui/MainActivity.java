/*
 * Hosts the three home tabs in one layout. showTab() switches between a fragment container and an
 * inline chats view. The container gets a fresh CalendarFragmentV2 or UserProfilesFragment. The
 * chats view holds two ListViews that refreshChats() fills from DemoHelper's contact map and the
 * chat client's group list. Tapping a contact or group opens ChatActivity with "userId", plus
 * "chatType" 2 for groups. A connection listener registered in onCreate only records two
 * conditions: sign-in on another device and removal of the account. It stores them in flags read
 * through isConflict and getCurrentAccountRemoved().
 */
package com.hyphenate.curtainups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.curtainups.DemoHelper;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.adapter.GroupAdapter;
import com.hyphenate.curtainups.ui.calendar.CalendarFragmentV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home screen with three tabs: calendar (CalendarFragmentV2), chats (contacts and groups, each
 * opening ChatActivity) and me (UserProfilesFragment).
 */
public class MainActivity extends BaseActivity {
    /**
     * Tab indices passed through tabClick() to showTab(). Only TAB_CHATS is handled apart; any
     * other value shows a fragment, TAB_CALENDAR the calendar and anything else the profile.
     */
    private static final int TAB_CALENDAR = 0;
    private static final int TAB_CHATS = 1;
    private static final int TAB_ME = 2;

    /** Set when the chat client reports a sign-in of this account on another device. */
    public boolean isConflict = false;
    /**
     * Set in onDisconnected when the error is USER_REMOVED, and read through
     * getCurrentAccountRemoved().
     */
    private boolean isCurrentAccountRemoved = false;

    private View fragmentContainer;
    private View chatsView;
    private ListView lvContacts;
    private ListView lvGroups;

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(int errorCode) {
            // Other disconnect codes leave both flags as they are, and this listener never clears
            // a flag once set.
            if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                isConflict = true;
            } else if (errorCode == EMError.USER_REMOVED) {
                isCurrentAccountRemoved = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentContainer = findViewById(R.id.fragment_container);
        chatsView = findViewById(R.id.lin_chats);
        lvContacts = findViewById(R.id.lv_contacts);
        lvGroups = findViewById(R.id.lv_groups);

        findViewById(R.id.btn_tab_calendar).setOnClickListener(tabClick(TAB_CALENDAR));
        findViewById(R.id.btn_tab_chats).setOnClickListener(tabClick(TAB_CHATS));
        findViewById(R.id.btn_tab_me).setOnClickListener(tabClick(TAB_ME));
        findViewById(R.id.btn_phone_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PhoneContactsActivity.class));
            }
        });
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(MainActivity.this, ChatActivity.class)
                        .putExtra("userId", (String) parent.getItemAtPosition(position)));
            }
        });
        lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMGroup group = (EMGroup) parent.getItemAtPosition(position);
                startActivity(new Intent(MainActivity.this, ChatActivity.class)
                        .putExtra("userId", group.getGroupId()).putExtra("chatType", 2));
            }
        });

        EMClient.getInstance().addConnectionListener(connectionListener);
        // On recreation the fragment manager restores the committed fragment itself, so the
        // initial calendar replace is done only on a first start.
        if (savedInstanceState == null) {
            showTab(TAB_CALENDAR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat lists are rebuilt on return only while the chats tab is showing, for example
        // after adding a contact in PhoneContactsActivity.
        if (chatsView.getVisibility() == View.VISIBLE) {
            refreshChats();
        }
    }

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    private View.OnClickListener tabClick(final int tab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(tab);
            }
        };
    }

    private void showTab(int tab) {
        // One of the two views is visible at a time: the chats view for TAB_CHATS, the fragment
        // container for the other tabs.
        chatsView.setVisibility(tab == TAB_CHATS ? View.VISIBLE : View.GONE);
        fragmentContainer.setVisibility(tab == TAB_CHATS ? View.GONE : View.VISIBLE);
        if (tab == TAB_CHATS) {
            refreshChats();
            return;
        }
        // A new fragment instance is made on every tap, so re-selecting the calendar or profile
        // tab starts it with fresh state.
        Fragment fragment = tab == TAB_CALENDAR ? new CalendarFragmentV2() : new UserProfilesFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /** Lists the signed-in user's contacts (by user name) and groups. */
    private void refreshChats() {
        // The contacts are the keys of DemoHelper's contact map, sorted in String order. Each
        // row's item is the user name itself, which the click handler passes as "userId".
        List<String> contacts = new ArrayList<String>(DemoHelper.getInstance().getContactList().keySet());
        Collections.sort(contacts);
        lvContacts.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contacts));
        // The group list is copied into a new ArrayList before it goes to GroupAdapter.
        lvGroups.setAdapter(new GroupAdapter(this, new ArrayList<EMGroup>(EMClient.getInstance().groupManager().getAllGroups())));
    }
}
