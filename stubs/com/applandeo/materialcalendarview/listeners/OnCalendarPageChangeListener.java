// Stand-in for Material-Calendar-View (com.applandeo.materialcalendarview): month page change listener.
package com.applandeo.materialcalendarview.listeners;

/** Told that the calendar turned to another month. */
public interface OnCalendarPageChangeListener {
    void onChange();
}
