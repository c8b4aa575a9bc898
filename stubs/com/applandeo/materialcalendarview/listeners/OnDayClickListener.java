// Stand-in for Material-Calendar-View (com.applandeo.materialcalendarview): day tap listener.
package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

/** Told which day was tapped (the day's event when it has one). */
public interface OnDayClickListener {
    void onDayClick(EventDay eventDay);
}
