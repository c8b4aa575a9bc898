/*
 * Binds rows for a list of events using the base adapter's helpers in a fixed order, and makes
 * every row open the event's details when tapped.
 */
package com.hyphenate.curtainups.adapter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.calendar.entity.EventList.EventsBean;
import com.hyphenate.easeui.utils.EaseUserUtils;

public class MyEventAdapter extends EventAdapter {

    public MyEventAdapter(Activity context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, int position) {

        EventsBean event = events.get(position);
        // Hidden first so rows for other days start hidden; setLeftClockIcon then shows the view
        // for today's events.
        holder.getTimeView().setVisibility(View.INVISIBLE);
        holder.setClickAble(true);

        // The header step has to run after the clock step, so timeless rows end up with the time
        // view hidden.
        setLeftClockIcon(holder, event);
        setHeaderView(holder, position, event);

        holder.getTitle().setText(event.getEventTitle());
        // Cleared before setColor appends, so recycled holders don't keep guest lines from earlier
        // rows.
        holder.getStatusList().clear();

        setTime(holder, event);
        setTag(holder, event);
        event.setEventTypeStyle(context, holder.getEvent_type());
        setColor(holder, event);
        holder.getOwnerTextView().setText(R.string.owner);
        EaseUserUtils.setUserNick(event.getOwner(), holder.getOwnerView());
        EaseUserUtils.setUserAvatar(event.getOwner(), holder.getIvAvatar());

        setExpandedView(holder, event);

        // The expand button only sets expanded to true and redraws. The flag lives on the event
        // object, so it survives recycling.
        holder.getViewExpand().setOnClickListener(v -> {
            event.setExpanded(true);
            setExpandedView(holder, event);
        });
    }

    /**
     * Timeless events hide the time row; otherwise the row shows the range built by getTimeStr.
     */
    protected void setTime(EventHolder holder, EventsBean event) {
        if (event.getStartTime().isEmpty()) {
            holder.linTime.setVisibility(View.GONE);
        } else {
            holder.getFrom().setText(getTimeStr(event));
            holder.linTime.setVisibility(View.VISIBLE);
        }
    }

}
