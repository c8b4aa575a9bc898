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

/**
 * Lists the Free or Match slots between the current user and toChatUsername on one date. Tapping a
 * slot opens NewEventActivity.
 */
public class SlotsActivity extends ListActivity {
    private Slot slot;
    private  String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sltos);
        EaseTitleBar title = findViewById(R.id.title_bar);
        // The "type" extra is a string resource id, used both for the title text and to pick the
        // slot type. Only R.string.free and R.string.match send a request.
        int type = getIntent().getIntExtra("type",0);
        data = getIntent().getStringExtra("date");
        title.setTitle(data+" "+getString(type));
        String toUser = getIntent().getStringExtra("toChatUsername");
        switch (type){
            case R.string.free:
                getSlots("Free",toUser,data);
                break;
            case R.string.match:
                getSlots("Match",toUser,data);
                break;
        }
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getSlots(String type, String toUser, String data) {
        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder encodes the query values. encodedAuthority uses URL.getUrl() verbatim, so it
        // must be a bare host with no scheme.
        builder.scheme("https")
                .encodedAuthority(URL.getUrl())
                .appendPath("slots")
                .appendQueryParameter("slotType",type)
                .appendQueryParameter("user1", EMClient.getInstance().getCurrentUser())
                .appendQueryParameter("user2",toUser)
                .appendQueryParameter("date",data);
        String url = builder.build().toString();
        CuHttp cuhttp = new CuHttp(SlotsActivity.this);
        cuhttp.HttpRequest(Request.Method.GET, new JSONObject(), url, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject data) {
                // slot is set only here. List rows exist only after the adapter is set, so
                // onListItemClick always sees it filled.
                slot = new Gson().fromJson(data.toString(),Slot.class);
                SlotAdapter adapter = new SlotAdapter(slot.getSlots(),SlotsActivity.this);
                setListAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        });


    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(SlotsActivity.this,NewEventActivity.class);
        // Each slot is a list where index 0 holds the start time and index 1 the end time.
        intent.putExtra("starttime",slot.getSlots().get(position).get(0));
        intent.putExtra("endtime",slot.getSlots().get(position).get(1));
        // The date travels under the key "data", not "date".
        intent.putExtra("data",data);
        startActivity(intent);
    }
}
