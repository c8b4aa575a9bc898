package com.hyphenate.curtainups.ui.calendar.entity;

/**
 * The answer to an event's detail request: one event under "events", null once it is deleted.
 * The member lists, comments and images are read from the raw JSON by EventDetailActivity.
 */
public class EventNotice {
    private EventsBean events;

    public EventsBean getEvents() {
        return events;
    }

    /**
     * The event's fields; timeSensibility tells how far the event lies from today.
     */
    public static class EventsBean {
        private String _id;
        private String owner;
        private String date;
        private String startTime;
        private String endTime;
        private String eventTitle;
        private String description;
        private String eventType;
        private String calendarType;
        private String timeSensibility;
        private String groupId;

        public String get_id() {
            return _id;
        }

        public String getOwner() {
            return owner;
        }

        public String getDate() {
            return date;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getEventTitle() {
            return eventTitle;
        }

        public String getDescription() {
            return description;
        }

        public String getEventType() {
            return eventType;
        }

        public String getCalendarType() {
            return calendarType;
        }

        public String getTimeSensibility() {
            return timeSensibility;
        }

        public String getGroupId() {
            return groupId;
        }
    }
}
