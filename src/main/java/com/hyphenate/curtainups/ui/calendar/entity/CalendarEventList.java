package com.hyphenate.curtainups.ui.calendar.entity;

import java.util.ArrayList;

/**
 * The days of a month that have events, each with the status code that marks it.
 */
public class CalendarEventList {
    private ArrayList<EventsBean> events;

    public ArrayList<EventsBean> getEvents() {
        return events;
    }

    /**
     * A day ("yyyy-MM-dd") and its status: 1 unread, 2 read (own), 4 refused, 5 accepted.
     */
    public static class EventsBean {
        private String date;
        private int status;

        public String getDate() {
            return date;
        }

        public int getStatus() {
            return status;
        }
    }
}
