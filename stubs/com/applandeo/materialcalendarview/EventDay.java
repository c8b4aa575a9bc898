// Stand-in for Material-Calendar-View (com.applandeo.materialcalendarview): a marked day.
package com.applandeo.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.Calendar;

/**
 * A day with an optional drawable and a label colour (a colour resource id, 0 for none).
 */
public class EventDay {

    private final Calendar mDay;
    final Drawable mDrawable;
    final int mLabelColor;

    public EventDay(Calendar day, Drawable drawable, int labelColor) {
        mDay = day;
        mDrawable = drawable;
        mLabelColor = labelColor;
    }

    public Calendar getCalendar() {
        return mDay;
    }
}
