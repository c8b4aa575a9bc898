package com.hyphenate.curtainups.ui.calendar;

/**
 * One comment of an event; timestatmp is "yyyy-MM-dd HH:mm:ss.SSSSSS" in UTC.
 */
public class Comment {
    private String username;
    private String comment;
    private String timestatmp;

    public String getUsername() {
        return username;
    }

    public String getComment() {
        return comment;
    }

    public String getTimestatmp() {
        return timestatmp;
    }
}
