package com.hyphenate.curtainups.ui.calendar.EventFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.adapter.MyEventAdapter;
import com.hyphenate.curtainups.ui.calendar.EventsListActivity;
import com.hyphenate.curtainups.ui.calendar.entity.EventList;

import java.util.ArrayList;

/**
 * One page of events of a single type. Pulling to refresh asks the host activity to reload that
 * type, and the results come back through refresh.
 */
public class EventsViewPageFragment extends Fragment {
    private MyEventAdapter adapter;


    private PullRefreshLayout layout;
    private Context context;
    private View mEmptyView;
    private String type;

    /** Used by the system when it restores the page with its activity. */
    public EventsViewPageFragment() {
    }

    public EventsViewPageFragment(Context context,String type) {
        this.context = context;
        this.type=type;
        // Kept in the arguments as well, so a restored page knows its type.
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A restored page gets its activity and type here, as a new one already has them.
        context = getActivity();
        type = getArguments().getString("type");
        View root = inflater.inflate(R.layout.fragment_public, container, false);
        RecyclerView recyclerView =root.findViewById(R.id.public_recycle);
        adapter=new MyEventAdapter(getActivity());
        mEmptyView=root.findViewById(R.id.tv_no_date);
        // Keeps the empty view in step with the item count after full changes, inserts and
        // removes.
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

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        layout=root.findViewById(R.id.publicSwipeRefreshLayout);
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        layout.setColor(Color.parseColor("#2b73df"));

        // The context must be an EventsListActivity, or this cast throws.
        layout.setOnRefreshListener(() ->{
            ((EventsListActivity)context).getEventList(type);
        });
        // The spinner starts on when the page is created and is only turned off by refresh.
        layout.setRefreshing(true);
        ((EventsListActivity)context).getEventList(type);

        return root;
    }


    /**
     * Replaces the whole list and stops the spinner. notifyDataSetChanged reaches onChanged, so
     * the empty view updates too. This can only run after onCreateView, because adapter and layout
     * are created there.
     */
    public void refresh(ArrayList<EventList.EventsBean> events){
           adapter.setItems(events);
          adapter.notifyDataSetChanged();
          layout.setRefreshing(false);
    }


}
