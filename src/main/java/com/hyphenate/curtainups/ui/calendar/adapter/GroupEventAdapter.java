/*
 * Binds each event into a row inflated from the event_layout_tochat layout. The row shows the
 * title and a single date-and-time line, hides the expand area, bottom expand bar and image, and
 * is marked clickable. Colour and tag are applied through the inherited setColor and setTag.
 */
package com.hyphenate.curtainups.ui.calendar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.adapter.EventAdapter;
import com.hyphenate.curtainups.ui.calendar.entity.EventList;

public class GroupEventAdapter extends EventAdapter {


    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new EventHolder(context,LayoutInflater.from(parent.getContext()).inflate(R.layout.event_layout_tochat, parent, false));
    }


    public GroupEventAdapter(Activity context) {

        super(context);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        EventList.EventsBean event=events.get(position);
        // Holders are reused across positions, so the status list is emptied before this event is
        // bound.
        holder.getStatusList().clear();
        holder.getTitle().setText(event.getEventTitle());

        holder.getViewExpand().setVisibility(View.GONE);
        holder.getExpandBottom().setVisibility(View.GONE);
        holder.getIvEventImage().setVisibility(View.GONE);
        holder.setClickAble(true);

        setTime(holder,event);

        setColor(holder,event);

        setTag(holder,event);
    }

    protected void setTime(EventHolder holder, EventList.EventsBean event) {

        holder.getLinTime().setVisibility(View.VISIBLE);
        // The text is the date, two spaces, then getTimeStr's result, so date D and time T show as
        // "D  T".
        holder.getFrom().setText(event.getDate()+"  "+getTimeStr(event));


    }


}
