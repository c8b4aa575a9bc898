package com.hyphenate.curtainups.ui.calendar;

import android.content.Intent;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the guests of a group event among the members of group "groupId"; returns RESULT_OK with
 * "newmembers" (String[]) and "groupId".
 */
public class EventPickGroupMember extends EventPickContact {

    @Override
    protected List<String> loadUsernames() {
        return new ArrayList<>(EMClient.getInstance().groupManager().getGroup(getIntent().getStringExtra("groupId")).getMembers());
    }

    @Override
    protected Intent resultIntent() {
        return new Intent().putExtra("groupId", getIntent().getStringExtra("groupId"));
    }
}
