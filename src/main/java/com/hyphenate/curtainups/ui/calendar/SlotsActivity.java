/*
 * Lists the time slots on one date between the current user and the chat partner, either free or
 * matching, chosen by the "type" extra. That extra is a string resource id, used both for the
 * title and to pick the slotType. getSlots requests the "slots" endpoint over https, parses the
 * reply into Slot and shows it through a SlotAdapter. Tapping a row opens NewEventActivity with
 * that slot's start and end time and the date.
 */
package com.hyphenate.curtainups.ui.calendar;

import com.android.volley.Request;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.calendar.adapter.SlotAdapter;
import com.hyphenate.curtainups.ui.calendar.entity.Slot;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.URL;
import com.hyphenate.easeui.widget.EaseTitleBar;

import org.json.JSONObject;

public class SlotsActivity extends ListActivity {
    private Slot slot;
    private  String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sltos);
        EaseTitleBar titleBar = findViewById(R.id.title_bar);
        // Defaults to 0; only R.string.free and R.string.match lead to a request, so any other
        // value leaves the list empty.
        int type = getIntent().getIntExtra("type",0);
        date = getIntent().getStringExtra("date");
        // getString(type) needs a valid resource id, so the extra must be one of the string
        // resources.
        titleBar.setTitle(date+" "+getString(type));
        String toUser = getIntent().getStringExtra("toChatUsername");
        switch (type){
            case R.string.free:
                getSlots("Free",toUser,date);
                break;
            case R.string.match:
                getSlots("Match",toUser,date);
                break;
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getSlots(String type, String toUser, String date) {
        Uri.Builder builder = new Uri.Builder();
        // URL.getUrl() is used as the authority, so it supplies only the host part. The query
        // parameters are encoded by Uri.Builder, for example slotType=Free&user1=…&user2=…&date=….
        builder.scheme("https")
                .encodedAuthority(URL.getUrl())
                .appendPath("slots")
                .appendQueryParameter("slotType",type)
                .appendQueryParameter("user1", EMClient.getInstance().getCurrentUser())
                .appendQueryParameter("user2",toUser)
                .appendQueryParameter("date",date);
        String url = builder.build().toString();
        CuHttp cuhttp = new CuHttp(SlotsActivity.this);
        cuhttp.HttpRequest(Request.Method.GET, new JSONObject(), url, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                // Kept in a field so onListItemClick reads the same list the adapter shows.
                slot = new Gson().fromJson(response.toString(),Slot.class);
                SlotAdapter adapter = new SlotAdapter(slot.getSlots(),SlotsActivity.this);
                setListAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });


    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(SlotsActivity.this,NewEventActivity.class);
        // Each slot is a list with the start at index 0 and the end at index 1, and the row
        // position indexes getSlots directly.
        intent.putExtra("starttime",slot.getSlots().get(position).get(0));
        intent.putExtra("endtime",slot.getSlots().get(position).get(1));
        intent.putExtra("data",date);
        startActivity(intent);
    }
}
