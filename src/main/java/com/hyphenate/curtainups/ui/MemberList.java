/*
 * Shows the user names from the "members" extra, a JSON array string, in a RecyclerView through
 * EventDetailUsersAdapter, with the "title" extra as heading. The activity passes itself as the
 * IAvatarClick, so a tapped avatar comes back to onAvatarClick and opens ToChatUserProfile for
 * that user name.
 */
package com.hyphenate.curtainups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.adapter.EventDetailUsersAdapter;
import com.hyphenate.curtainups.ui.calendar.IAvatarClick;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user names of the "members" extra (a JSON array) under the "title" extra; an avatar opens
 * that user's profile.
 */
public class MemberList extends BaseActivity implements IAvatarClick {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getCharSequenceExtra("title"));
        JSONArray members;
        // A malformed "members" string falls back to an empty array, so the screen shows no rows
        // instead of failing.
        try {
            members = new JSONArray(getIntent().getStringExtra("members"));
        } catch (JSONException e) {
            members = new JSONArray();
        }
        RecyclerView recyclerView = findViewById(R.id.rv_members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new EventDetailUsersAdapter(this, this, members));
    }

    @Override
    public void onAvatarClick(String username) {
        startActivity(new Intent(this, ToChatUserProfile.class).putExtra("username", username));
    }
}
