/*
 * Holds a list of events and the per-event data, each with plain getters and setters. Each
 * EventsBean also styles a TextView for its event type. That method maps six type strings to a
 * background, a text colour and one entry of the event_type_6 string array.
 */
package com.hyphenate.curtainups.ui.calendar.entity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.curtainups.R;

import java.util.ArrayList;

public class EventList {
    private ArrayList<EventsBean> events;

    public ArrayList<EventsBean> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<EventsBean> events) {
        this.events = events;
    }

    /**
     * Being a non-static inner class, each instance is tied to an enclosing EventList instance.
     */
    public class GuestStatus {
        private String guest;
        private String status;

        public String getGuest() {
            return guest;
        }

        public void setGuest(String guest) {
            this.guest = guest;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Prints both fields in a fixed bracketed form, e.g. "ClassPojo [guest = a, status =
            // yes]".
            return "ClassPojo [guest = " + guest + ", status = " + status + "]";
        }
    }

    /**
     * One event. Date, times and type are kept as strings. The expanded flag lives here as well,
     * so it stays with the event rather than with a reused row.
     */
    public static class EventsBean {
        private String startTime;
        private String calendarType;
        private String date;
        private String owner;
        private String eventTitle;
        private String description;
        private String eventType;
        private String endTime;
        /**
         * One entry per guest, each pairing a guest with a status string.
         */
        private GuestStatus[] guestStatus;
        private String _id;

        public String getEventTitle() {
            return eventTitle;
        }

        public void setEventTitle(String eventTitle) {
            this.eventTitle = eventTitle;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Picks a style by comparing eventType case-insensitively against six fixed strings in
         * order, so "work" and "WORK" both take the Work branch. Each branch uses a matching
         * position in event_type_6, from 0 for Work to 5 for do not disturb. The view's label is
         * therefore that array entry, not the raw type string. A value matching none of the six
         * leaves the view unchanged.
         */
        public void setEventTypeStyle(Context context, TextView view){
            // Only this branch touches visibility; the matching branches set background, text
            // colour and text but leave visibility as it was.
            if (eventType.isEmpty()){
                view.setVisibility(View.GONE);
            }else if (eventType.equalsIgnoreCase("Work")){
                view.setBackground(context.getDrawable(R.drawable.rounded_event_one));
                view.setTextColor(context.getColor(R.color.primary));
                view.setText(context.getResources().getStringArray(R.array.event_type_6)[0]);
            }else if (eventType.equalsIgnoreCase("None-Work")){
                view.setBackground(context.getDrawable(R.drawable.rounded_event_two));
                view.setTextColor(context.getColor(R.color.text_green));
                view.setText(context.getResources().getStringArray(R.array.event_type_6)[1]);

            }else if (eventType.equalsIgnoreCase("Out of Town")){
                view.setBackground(context.getDrawable(R.drawable.rounded_event_three));
                view.setTextColor(context.getColor(R.color.text_pur));
                view.setText(context.getResources().getStringArray(R.array.event_type_6)[2]);
            }else if (eventType.equalsIgnoreCase("call allowed")){
                view.setBackground(context.getDrawable(R.drawable.rounded_event_four));
                view.setTextColor(context.getColor(R.color.primary));
                view.setText(context.getResources().getStringArray(R.array.event_type_6)[3]);
            }else if (eventType.equalsIgnoreCase("text allowed")){
                view.setBackground(context.getDrawable(R.drawable.rounded_event_five));
                view.setTextColor(context.getColor(R.color.text_green));
                view.setText(context.getResources().getStringArray(R.array.event_type_6)[4]);
            }else if (eventType.equalsIgnoreCase("do not disturb")){
                view.setBackground(context.getDrawable(R.drawable.rounded_event_six));
                view.setTextColor(context.getColor(R.color.reject));
                view.setText(context.getResources().getStringArray(R.array.event_type_6)[5]);
            }
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public GuestStatus[] getGuestStatus() {
            return guestStatus;
        }

        public void setGuestStatus(GuestStatus[] guestStatus) {
            this.guestStatus = guestStatus;
        }

        public String getCalendarType() {
            return calendarType;
        }

        public void setCalendarType(String calendarType) {
            this.calendarType = calendarType;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String id) {
            _id = id;
        }

        /**
         * Has a getter but no setter here, so it is filled only by whatever sets fields directly.
         */
        private String[] images;

        public String[] getImages() {
            return images;
        }

        /**
         * Starts collapsed for every new bean.
         */
        private boolean expanded=false;

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

}
