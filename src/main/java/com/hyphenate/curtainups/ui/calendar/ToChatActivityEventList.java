/*
 * Shows the events for one day with a chat partner, or every event of a group, and lets the user
 * step or pick the day and ask for shared or free time slots. onCreate reads the partner name and
 * group flag from the intent. For a group it calls initUI at once; for a user it first queries the
 * blockUser endpoint and calls initUI only when the returned status is anything other than "true".
 * initUI sets up the date label, whose tag holds the yyyy-MM-dd date every request reads, so
 * getEventList and getSlots depend on it having run. Each event response replaces the adapter's
 * items, and a chosen slot opens NewEventActivity with its start, end and date.
 */
package com.hyphenate.curtainups.ui.calendar;

import com.android.volley.Request;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.adapter.EventAdapter;
import com.hyphenate.curtainups.adapter.UserEventAdapter;
import com.hyphenate.curtainups.ui.calendar.adapter.GroupEventAdapter;
import com.hyphenate.curtainups.ui.calendar.entity.EventList;
import com.hyphenate.curtainups.ui.calendar.entity.Slot;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.URL;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ToChatActivityEventList extends AppCompatActivity {

    private TextView current_date;
    private PullRefreshLayout layout;
    private View mEmptyView;
    private EventAdapter adapter;
    private View lin_date;
    /**
     * Last list parsed by getEventList; setToday walks it to choose the scroll position.
     */
    private ArrayList<EventList.EventsBean> events;
    /**
     * Kept from the last slots response so the dialog's click handler reads the same list the
     * labels were built from.
     */
    private Slot slot;
    private String toChatUsername="";
    /**
     * Set from the intent; when true the list holds the group's events, toChatUsername is sent as
     * the group id, and the date bar and slot buttons are hidden.
     */
    private boolean isGroup = false;
    /**
     * Assigned inside initUI; the date label's click handler reads it only when tapped, by which
     * time initUI has set it.
     */
    DatePickerDialog.OnDateSetListener listener;
    /**
     * Format kept in the date label's tag and sent as the date parameter; dateFormatEEEE adds the
     * weekday name in the device locale and is used for display only.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    DateFormat dateFormatEEEE = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.to_chat_activity_event_list);
        layout = findViewById(R.id.toChatSwipeRefreshLayout);
        // The spinner shows from the start because the first list load or the block check is
        // already pending; getEventList's response turns it off.
        layout.setRefreshing(true);
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        layout.setColor(Color.parseColor("#2b73df"));
        toChatUsername= getIntent().getStringExtra("toChatUsername");
        isGroup= getIntent().getBooleanExtra("isGroup",false);
        if (!toChatUsername.isEmpty()){
           EaseTitleBar toChatBar = findViewById(R.id.to_chat_title_bar);
           toChatBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();

                }
           });
           // A group gets a fixed title; a user gets their nickname followed by the schedule
           // suffix string.
           String title=isGroup?getString(R.string.group): EaseUserUtils.getUserInfo(toChatUsername).getNick() +getString(R.string.user_sch);
           toChatBar.setTitle(title);
        }
        // Both adapters are held as EventAdapter, so the rest of the code treats them alike
        // through setItems and the notify methods.
        if(isGroup) {
            adapter = new GroupEventAdapter(this);
        }else {
            adapter = new UserEventAdapter(this);
        }

        mEmptyView = findViewById(R.id.tv_no_date);
        // Shows the empty-state view whenever the item count is zero after a full change, insert
        // or remove; getEventList hides it at the start of each load, and the notify after new
        // items decides it again.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkEmpty();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkEmpty();
            }

            void checkEmpty() {
                mEmptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.iv_previousDay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOneDay(-1);
            }
        });
        findViewById(R.id.iv_nextDay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOneDay(1);
            }
        });
        // Groups skip the block check; for a user the UI is only built once the block check
        // answers.
        if(isGroup){
            initUI();
        }else {
            isBlockUser();
        }

    }
    /**
     * Moves the shown day by the given number of days, starting from the tag. DAY_OF_YEAR
     * arithmetic rolls over months and years, so the last day of a month plus 1 gives the first
     * of the next. Before initUI has run (the block check unanswered, or a block found), or if
     * the tag cannot be parsed, the day stays the same and nothing reloads.
     */
    private void changeOneDay(int days){
        if (current_date == null) return;
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(current_date.getTag().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        cal.add(Calendar.DAY_OF_YEAR, days);
        setCalendarTextView(cal.getTime());
        getEventList("public", URL.getUrlWithRoot("event"));
    }
    /**
     * Display text and tag are written together so the visible day and the requested day stay in
     * step; the text carries the weekday name, the tag only the yyyy-MM-dd part.
     */
    private void setCalendarTextView(Date date){


        current_date.setText(dateFormatEEEE.format(date));
        current_date.setTag(dateFormat.format(date));

    }
    /**
     * Needs layout and mEmptyView from onCreate. Starts on today, wires refresh, date picking and
     * the slot buttons, then starts the first list load.
     */
    void initUI(){

        current_date = findViewById(R.id.to_chat_date);
        lin_date=findViewById(R.id.lin_date);
        setCalendarTextView(new Date());


        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEventList("public",URL.getUrlWithRoot("event"));
            }
        });

        // Shared by the picker's opening values and its listener, so the picker reopens on the
        // last picked day; the previous/next buttons do not move it, so after stepping days the
        // picker still opens on the last picked day, or today.
        final Calendar myCalendar = Calendar.getInstance();

        current_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ToChatActivityEventList.this, listener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();


            }
        });

        findViewById(R.id.btn_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlots("Match", toChatUsername);
            }
        });

        findViewById(R.id.btn_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlots("Free", toChatUsername);
            }
        });
        getEventList("public",URL.getUrlWithRoot("event"));


        // Assigned after the first load is started; this is enough because the label's click
        // handler only reads the field when tapped.
        listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                setCalendarTextView(myCalendar.getTime());
                getEventList("public",URL.getUrlWithRoot("event"));
            }

        };

        // Groups load their whole event list, so the per-day date bar and the match/free buttons
        // are hidden.
        if (isGroup){
            findViewById(R.id.btn_match).setVisibility(View.GONE);
            findViewById(R.id.btn_free).setVisibility(View.GONE);
            lin_date.setVisibility(View.GONE);
        }
    }
void hideUI(){
    findViewById(R.id.lin_date).setVisibility(View.GONE);
    findViewById(R.id.lin_chat_btn).setVisibility(View.GONE);

}
    /**
     * Sends the partner as username and the current user as blockUsername. A status of "true"
     * shows the block notice and hides the list, date bar and chat buttons; any other status
     * builds the UI; a response without a status field leaves the screen as onCreate left it.
     */
    public void isBlockUser(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority(URL.getUrl())
                .appendPath("blockUser")
                .appendQueryParameter("username", toChatUsername)
                .appendQueryParameter("blockUsername", EMClient.getInstance().getCurrentUser());
        String urlString = builder.build().toString();

        new CuHttp(this).HttpRequest(Request.Method.GET, new JSONObject(), urlString, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                try {
                    if (response.getString("status").equals("true")){
                        findViewById(R.id.is_block).setVisibility(View.VISIBLE);
                        layout.setVisibility(View.GONE);
                        hideUI();
                    }else {
                        initUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Only valid after initUI, since it reads the date tag even for groups. For a user the query
     * asks for events on the tagged date with the partner as guest, the given calendar type and
     * status "going". For a group the whole URL is replaced by the event endpoint with only
     * groupId, so the date, calendarType and urlWithRoot arguments play no part.
     */
    public void getEventList(String calendarType, String urlWithRoot){
        layout.setRefreshing(true);
        mEmptyView.setVisibility(View.GONE);
        String guest = toChatUsername;
        String status = "going";
        String url=urlWithRoot+"?date="+current_date.getTag().toString()+"&guest="
                +guest+"&calendarType="+calendarType+"&status="+status;
        if (isGroup)url=URL.getUrlWithRoot("event")+"?groupId="+toChatUsername;
        new CuHttp(this).HttpRequest(Request.Method.GET, new JSONObject(), url, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                Gson gson =new Gson();
                EventList eventList = gson.fromJson(response.toString(),EventList.class);
                events =eventList.getEvents();
                // Layout manager and adapter are set again on every response; setItems plus
                // notifyDataSetChanged then refills the list and lets the observer re-check
                // emptiness.
                RecyclerView toChatRecyclerView = findViewById(R.id.tochat_recycle);
                toChatRecyclerView.setLayoutManager(new LinearLayoutManager(ToChatActivityEventList.this));
                toChatRecyclerView.setHasFixedSize(true);
                toChatRecyclerView.setAdapter(adapter);

                adapter.setItems(events);
                adapter.notifyDataSetChanged();

                // Only group lists, which are not limited to one day, are scrolled toward the
                // current date.
                if (isGroup){
                    setToday(toChatRecyclerView);
                }
                layout.setRefreshing(false);
            }
        });
    }

    /**
     * Calls scrollToPosition for every event dated before now, in list order, so the last such
     * call decides: with events dated two days ago, yesterday and tomorrow, the list ends at index
     * 1. Dates parse to midnight, so an event dated today also counts as before now; an unparsable
     * date is skipped.
     */
    private void setToday(RecyclerView toChatRecyclerView) {
        for(int i=0;i<events.size();i++) {
            SimpleDateFormat sdfCurrent = new SimpleDateFormat("yyyy-MM-dd");
            try {

                // scroll to the last event dated before now
                if (sdfCurrent.parse(events.get(i).getDate()).before(new Date())){
                  toChatRecyclerView.scrollToPosition(i);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The query always carries the slot type and the tagged date. Match adds the current user as
     * user1 and the partner as user2; Free adds the partner alone as user1; any other type adds no
     * user.
     */
    private void getSlots(final String type, String toChatUsername) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority(URL.getUrl())
                .appendPath("slots")
                .appendQueryParameter("slotType", type)
                .appendQueryParameter("date", current_date.getTag().toString());

        switch (type) {
            case "Match":
                builder.appendQueryParameter("user1", EMClient.getInstance().getCurrentUser())
                        .appendQueryParameter("user2", toChatUsername);
                break;
            case "Free":
                builder.appendQueryParameter("user1", toChatUsername);
                break;
        }

        String urlString = builder.build().toString();


        new CuHttp(this).HttpRequest(Request.Method.GET, new JSONObject(), urlString, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject response) {
                Gson gson = new Gson();
                slot = gson.fromJson(response.toString(), Slot.class);
                ArrayList<String> times = new ArrayList<>();
                // Each slot is a list of strings whose toString becomes its dialog label, so a
                // slot holding a start and an end shows as "[start, end]".
                for (List<String> timeSlot : slot.getSlots()) {
                    times.add(timeSlot.toString());
                }
                // An empty slot list shows a toast worded for the requested type and opens no
                // dialog.
                if (times.size() == 0) {
                    Toast.makeText(ToChatActivityEventList.this, type.equals("Match") ? getString(R.string.no_match_all_day) : getString(R.string.no_free_all_day), Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] slotLabels = times.toArray(new String[times.size()]);
                new AlertDialog.Builder(ToChatActivityEventList.this).setTitle(R.string.select_time)
                        .setItems(slotLabels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens NewEventActivity as a public event with the partner as
                                // member, the chosen slot's first and second entries as start and
                                // end, and the shown day's tag under the key "data".
                                Intent intent = new Intent(ToChatActivityEventList.this, NewEventActivity.class);
                                intent.putExtra("starttime", slot.getSlots().get(which).get(0));
                                intent.putExtra("endtime", slot.getSlots().get(which).get(1));
                                intent.putExtra("isPublic", true);
                                intent.putExtra("member", ToChatActivityEventList.this.toChatUsername);
                                intent.putExtra("data",current_date.getTag().toString());
                                startActivity(intent);
                            }
                        }).create().show();

            }
        }, new ProgressDialog(this, R.style.AppCompatAlertDialogStyle));

    }

}
