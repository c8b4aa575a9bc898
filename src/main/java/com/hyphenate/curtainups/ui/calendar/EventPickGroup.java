/*
 * Lists the user's groups through GroupAdapter. One tap returns that group's member user names and
 * id and closes the screen; Back without a tap sets no result.
 */
package com.hyphenate.curtainups.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.adapter.GroupAdapter;

import java.util.List;

/**
 * Picks one of the user's groups for a public event; returns RESULT_OK with "newmembers"
 * (String[], the group's members) and "groupId".
 */
public class EventPickGroup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_pick_group);
        // The same list object backs the adapter and the click handler, so the clicked position
        // indexes it directly.
        List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new GroupAdapter(this, groups));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            EMGroup group = groups.get(position);
            setResult(RESULT_OK, new Intent()
                    .putExtra("newmembers", group.getMembers().toArray(new String[0]))
                    .putExtra("groupId", group.getGroupId()));
            finish();
        });
    }
}
