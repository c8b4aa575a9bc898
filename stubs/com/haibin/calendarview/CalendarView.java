// Stand-in for the CalendarView library (com.haibin.calendarview): the month calendar widget.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one month through the MonthView subclass named by the layout attribute month_view, moves
 * between months, keeps the scheme marks of days and reports day taps and month changes.
 */
public class CalendarView extends FrameLayout {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;

    final Map<Calendar, String> mSchemes = new HashMap<>();
    private final MonthView mMonthView;
    private Calendar mSelected;
    private int mYear;
    private int mMonth;
    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthChangeListener;

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String className = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                className = attrs.getAttributeValue(i);
            }
        }
        try {
            mMonthView = (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("month_view must name a MonthView subclass: " + className, e);
        }
        mMonthView.mHost = this;
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        java.util.Calendar today = java.util.Calendar.getInstance();
        mSelected = Calendar.of(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH));
        mYear = mSelected.getYear();
        mMonth = mSelected.getMonth();
        mMonthView.setMonth(mYear, mMonth);
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    /** Marks the day with the calendar's scheme. */
    public void addSchemeDate(Calendar calendar) {
        mSchemes.put(Calendar.of(calendar.getYear(), calendar.getMonth(), calendar.getDay()), calendar.getScheme());
        mMonthView.invalidate();
    }

    /** Removes every day's mark. */
    public void clearSchemeDate() {
        mSchemes.clear();
        mMonthView.invalidate();
    }

    /**
     * smoothScroll is ignored and the month changes at once, unlike the library, which animates
     * the page change when smoothScroll is true.
     */
    public void scrollToNext(boolean smoothScroll) {
        moveMonth(1);
    }

    public void scrollToPre(boolean smoothScroll) {
        moveMonth(-1);
    }

    /** Shows the month `delta` months away and selects its first day (today when it holds today). */
    private void moveMonth(int delta) {
        int index = mYear * 12 + mMonth - 1 + delta;
        if (index / 12 < MIN_YEAR || index / 12 > MAX_YEAR) {
            return;
        }
        java.util.Calendar today = java.util.Calendar.getInstance();
        boolean holdsToday = today.get(java.util.Calendar.YEAR) == index / 12
                && today.get(java.util.Calendar.MONTH) == index % 12;
        mSelected = Calendar.of(index / 12, index % 12 + 1, holdsToday ? today.get(java.util.Calendar.DAY_OF_MONTH) : 1);
        showMonth(index / 12, index % 12 + 1);
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(mSelected, false);
        }
    }

    /** Called by the month view for a tapped cell; a neighbouring month's day also turns the page. */
    void onDayTapped(Calendar day) {
        if (day.getYear() < MIN_YEAR || day.getYear() > MAX_YEAR) {
            if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        mSelected = Calendar.of(day.getYear(), day.getMonth(), day.getDay());
        mSelected.setScheme(day.getScheme());
        if (day.isCurrentMonth()) {
            mMonthView.invalidate();
        } else {
            showMonth(day.getYear(), day.getMonth());
        }
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(mSelected, true);
        }
    }

    private void showMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        mMonthView.setMonth(year, month);
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }
}
