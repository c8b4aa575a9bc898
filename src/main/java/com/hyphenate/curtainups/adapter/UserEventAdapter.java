package com.hyphenate.curtainups.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.calendar.entity.EventList.EventsBean;

/**
 * A chat partner's events of one day in the chat-style layout: title, time, colour and tag; a
 * row opens the event.
 */
public class UserEventAdapter extends EventAdapter {

    public UserEventAdapter(Activity context) {
        super(context);
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.event_layout_tochat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, int position) {
        EventsBean event = events.get(position);
        // Holders are reused: the status list, the expand area, the image, the reply buttons and
        // the tag are reset before this event is bound (setColor shows the buttons only for an
        // event the current user is invited to).
        holder.getStatusList().clear();
        holder.getTitle().setText(event.getEventTitle());
        holder.getViewExpand().setVisibility(View.GONE);
        holder.getExpandBottom().setVisibility(View.GONE);
        holder.getIvEventImage().setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.going_btn).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.not_going_btn).setVisibility(View.GONE);
        holder.getEvent_type().setVisibility(View.VISIBLE);
        holder.setClickAble(true);

        setTime(holder, event);
        setColor(holder, event);
        setTag(holder, event);
    }

    /**
     * All rows are of one day, so only the "from-to" range shows; untimed events hide the row.
     */
    protected void setTime(EventHolder holder, EventsBean event) {
        if (event.getStartTime().isEmpty()) {
            holder.getLinTime().setVisibility(View.GONE);
        } else {
            holder.getFrom().setText(getTimeStr(event));
            holder.getLinTime().setVisibility(View.VISIBLE);
        }
    }
}
