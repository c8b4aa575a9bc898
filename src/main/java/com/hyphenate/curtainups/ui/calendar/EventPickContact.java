/*
 * A multi-choice list of users for an event. loadUsernames() supplies the user names, shown by
 * their EaseUserUtils nicknames at the same positions. The Done button returns the checked user
 * names in "newmembers", on top of the intent from resultIntent(). Subclasses change only these
 * two hooks, as EventPickGroupMember does for a group's members. The "member" extra starts checked
 * when it is in the list.
 */
package com.hyphenate.curtainups.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.hyphenate.curtainups.DemoHelper;
import com.hyphenate.curtainups.R;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the guests of a public event among the user's contacts ("member" comes preselected) and
 * returns them to NewEventActivity as RESULT_OK with "newmembers" (String[]).
 */
public class EventPickContact extends AppCompatActivity {

    private List<String> usernames;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_pick_contact);
        // usernames and the displayed names share indices; the Done handler relies on this to map
        // checked positions back to user names.
        usernames = loadUsernames();
        List<String> names = new ArrayList<>();
        for (String username : usernames) {
            names.add(EaseUserUtils.getUserInfo(username).getNick());
        }
        listView = findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // indexOf returns -1 for a missing or unknown "member", so nothing is preselected then.
        int member = usernames.indexOf(getIntent().getStringExtra("member"));
        if (member >= 0) {
            listView.setItemChecked(member, true);
        }
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            List<String> picked = new ArrayList<>();
            // getCheckedItemPositions has entries only for rows that were set, and get(i) is false
            // for every other row.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < usernames.size(); i++) {
                if (checked.get(i)) {
                    picked.add(usernames.get(i));
                }
            }
            // Even with nothing checked, the result is RESULT_OK with an empty array.
            setResult(RESULT_OK, resultIntent().putExtra("newmembers", picked.toArray(new String[0])));
            finish();
        });
    }

    /** The user names to pick from: the current user's contacts, sorted. */
    protected List<String> loadUsernames() {
        List<String> contacts = new ArrayList<>(DemoHelper.getInstance().getContactList().keySet());
        Collections.sort(contacts);
        return contacts;
    }

    /** The result intent before "newmembers" is added. */
    protected Intent resultIntent() {
        return new Intent();
    }
}
