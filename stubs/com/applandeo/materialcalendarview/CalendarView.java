// Stand-in for Material-Calendar-View (com.applandeo.materialcalendarview): the month calendar view.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month page: a title row ("<" month ">", tapping the sides turns the page) over 6 rows of 7
 * days, Sunday first. Event days show their drawable, or a dot in their label colour.
 */
public class CalendarView extends View {

    private final Calendar mPage = Calendar.getInstance();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<EventDay> mEvents = new ArrayList<>();
    private OnDayClickListener mDayClickListener;
    private OnCalendarPageChangeListener mForwardListener;
    private OnCalendarPageChangeListener mPreviousListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPage.set(Calendar.DAY_OF_MONTH, 1);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** First day of the month shown. */
    public Calendar getCurrentPageDate() {
        return (Calendar) mPage.clone();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        mDayClickListener = listener;
    }

    public void setOnForwardPageChangeListener(OnCalendarPageChangeListener listener) {
        mForwardListener = listener;
    }

    public void setOnPreviousPageChangeListener(OnCalendarPageChangeListener listener) {
        mPreviousListener = listener;
    }

    /** Replaces every marked day. */
    public void setEvents(List<EventDay> events) {
        mEvents = events != null ? events : new ArrayList<EventDay>();
        invalidate();
    }

    private Calendar dayAt(int cell) {
        Calendar day = (Calendar) mPage.clone();
        day.add(Calendar.DATE, cell + 1 - day.get(Calendar.DAY_OF_WEEK));
        return day;
    }

    private EventDay eventOn(Calendar day) {
        EventDay found = null;
        for (EventDay event : mEvents) {
            Calendar c = event.getCalendar();
            if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                found = event;
            }
        }
        return found;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 7f;
        float textY = cellH / 2 + mPaint.getTextSize() / 3;
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText("<", cellW / 2, textY, mPaint);
        canvas.drawText(">", getWidth() - cellW / 2, textY, mPaint);
        canvas.drawText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mPage.getTime()), getWidth() / 2f, textY, mPaint);
        for (int i = 0; i < 42; i++) {
            Calendar day = dayAt(i);
            float left = (i % 7) * cellW;
            float top = (i / 7 + 1) * cellH;
            EventDay event = eventOn(day);
            if (event != null && event.mDrawable != null) {
                event.mDrawable.setBounds((int) left, (int) top, (int) (left + cellW), (int) (top + cellH));
                event.mDrawable.draw(canvas);
            } else if (event != null && event.mLabelColor != 0) {
                mPaint.setColor(ContextCompat.getColor(getContext(), event.mLabelColor));
                canvas.drawCircle(left + cellW / 2, top + cellH * 0.8f, cellH / 12, mPaint);
            }
            mPaint.setColor(day.get(Calendar.MONTH) == mPage.get(Calendar.MONTH) ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + cellW / 2, top + textY, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch is handled, so a page turns only by tapping the left or
        // right cell of the title row. A swipe never turns it, unlike the library's calendar,
        // which changes months by swiping its pages.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        performClick();
        int col = (int) (event.getX() * 7 / Math.max(getWidth(), 1));
        int row = (int) (event.getY() * 7 / Math.max(getHeight(), 1));
        if (row == 0 && (col == 0 || col == 6)) {
            mPage.add(Calendar.MONTH, col == 0 ? -1 : 1);
            invalidate();
            if (col == 6 && mForwardListener != null) {
                mForwardListener.onChange();
            } else if (col == 0 && mPreviousListener != null) {
                mPreviousListener.onChange();
            }
        } else if (row > 0 && row < 7 && col >= 0 && col < 7 && mDayClickListener != null) {
            Calendar day = dayAt((row - 1) * 7 + col);
            EventDay eventDay = eventOn(day);
            mDayClickListener.onDayClick(eventDay != null ? eventDay : new EventDay(day, null, 0));
        }
        return true;
    }
}
