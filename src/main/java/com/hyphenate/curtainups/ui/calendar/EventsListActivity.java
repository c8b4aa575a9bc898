/*
 * Shows the calendar events of one date on two tabbed pages, public and private, each an
 * EventsViewPageFragment. setUpView reads the title and the date key from the intent and builds
 * both pages, and the pager adapter hands out those same instances. getEventList fetches one
 * type's events from the "event" endpoint, sorts them by start time and passes them to the
 * matching page through refresh. A result with request code 1 and RESULT_OK reloads both types.
 */
package com.hyphenate.curtainups.ui.calendar;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.calendar.EventFragment.EventsViewPageFragment;
import com.hyphenate.curtainups.ui.calendar.entity.EventList;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.URL;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.kekstudio.dachshundtablayout.DachshundTabLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventsListActivity extends AppCompatActivity {

    private DachshundTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * These fields are the same instances that getItem returns and that the getEventList callbacks
     * refresh; onAttachFragment may swap in restored pages.
     */
    private EventsViewPageFragment privateFragment,publicFragment;
    private String[] titles;
    private String date_str;
    /**
     * Holds the last list fetched for each type; each response replaces the whole list rather than
     * adding to it.
     */
    ArrayList<EventList.EventsBean> public_events = new ArrayList<>();
    ArrayList<EventList.EventsBean> private_events = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        // Sets date_str, which goes into the query, and creates the fragments; each page asks for
        // its list once its view exists, and the callbacks refresh the instances getItem returns.
        setUpView();
        // setUpView has to run first, because getCount reads titles and getItem returns the
        // fragments it creates.
        viewPager.setAdapter(new PublicPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    public class PublicPagerAdapter extends FragmentStatePagerAdapter {
        PublicPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the public page and every other position is the private one, so the
            // order of the event_types entries must follow that.
            if (position == 0){
                return publicFragment;
            }else {
                return privateFragment;
            }
        }

        @Override
        public int getCount() {
            // The page count comes from the resource array, while only two fragments exist to be
            // returned.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void setUpView() {
        titles = getResources().getStringArray(R.array.event_types);
        EaseTitleBar titleBar = findViewById(R.id.to_chat_title_bar);
        titleBar.setLeftLayoutClickListener(v -> onBackPressed());
        titleBar.setLeftImageResource(R.drawable.arrow_back);
        titleBar.setTitle(getIntent().getStringExtra("date"));
        date_str = getIntent().getStringExtra("date_key");
        // Pages the system has restored with the activity (see onAttachFragment) are kept.
        if (privateFragment == null) privateFragment = new EventsViewPageFragment(EventsListActivity.this,"private");
        if (publicFragment == null) publicFragment = new EventsViewPageFragment(EventsListActivity.this,"public");
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.event_tab_layout);


    }

    /**
     * A page the system restores stands in for the one setUpView would make, so each list's answer
     * reaches the page shown.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof EventsViewPageFragment) {
            // Any EventsViewPageFragment whose "type" argument is not "public" is taken as the
            // private page; the fragment must carry arguments.
            if ("public".equals(fragment.getArguments().getString("type"))) publicFragment = (EventsViewPageFragment) fragment;
            else privateFragment = (EventsViewPageFragment) fragment;
        }
    }

    public void getEventList(String type){
        // The query is made from date_str, the logged-in chat user as guest, and the type; both
        // branches below use the same URL.
        String  url = URL.getUrlWithRoot("event")+"?date="+date_str+"&&guest="+ EMClient.getInstance().getCurrentUser()+"&&calendarType="+type;
        // Only "public" and "private" send a request; any other type does nothing.
        if (type.equals("public")) {
            new CuHttp(EventsListActivity.this).HttpRequest(Request.Method.GET, new JSONObject(), url, response -> {
                EventList eventList = new Gson().fromJson(response.toString(),EventList.class);
                    public_events = eventList.getEvents();
                    // Sorts in place, ascending by the natural order of getStartTime, before the
                    // page is refreshed.
                    public_events.sort((o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));
                    // Refreshes whatever instance the field holds when the response arrives, which
                    // may be a page restored after the request began.
                    publicFragment.refresh(public_events);
            });
        }
        if (type.equals("private")) {
                    new CuHttp(EventsListActivity.this).HttpRequest(Request.Method.GET, new JSONObject(), url, response -> {
                        EventList eventList = new Gson().fromJson(response.toString(),EventList.class);
                            private_events = eventList.getEvents();
                        private_events.sort((o1, o2) -> o1.getStartTime().compareTo(o2.getStartTime()));
                            privateFragment.refresh(private_events);
                    });}
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks up navigation as handled after RESULT_OK has been set.
        finishActivity();
        return true;
    }

    private void finishActivity() {
        Intent intent = new Intent();
        // The result is set before onBackPressed finishes the activity, so the caller receives
        // RESULT_OK.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every other request code or result is ignored; on a match both types are fetched again,
        // and each replaces its page's list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getEventList("public");
            getEventList("private");
        }
    }

}
