// Stand-in for the CalendarView library (com.haibin.calendarview): the month grid a subclass draws.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a month out as 6 rows of 7 days (Sunday first, with the neighbouring months' days around
 * it) and, for each cell, lets the subclass draw the selection, the scheme mark and the text.
 */
public abstract class MonthView extends View {

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    /**
     * These paints have fixed colours and sizes, unlike the library, where they follow
     * CalendarView attributes such as scheme_text_color and other_month_text_color.
     */
    protected Paint mSchemeTextPaint = textPaint(0xFF333333, 16);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFCCCCCC, 16);
    protected Paint mCurMonthLunarTextPaint = textPaint(0xFF999999, 10);
    protected Paint mOtherMonthLunarTextPaint = textPaint(0xFFDDDDDD, 10);

    CalendarView mHost;
    private final List<Calendar> mDays = new ArrayList<>();
    private float mDownX;
    private float mDownY;

    public MonthView(Context context) {
        super(context);
    }

    /** Draws the selected day's background; returning true lets the scheme be drawn over it. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Builds the 42 cells of the month (month 1-based). */
    void setMonth(int year, int month) {
        mDays.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DATE, 1 - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            Calendar day = Calendar.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getMonth() == month);
            mDays.add(day);
            c.add(java.util.Calendar.DATE, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : 6 * dp(80);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = w / 7;
        mItemHeight = h / 6;
        Paint.FontMetrics fm = mSchemeTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mDays.size(); i++) {
            Calendar day = mDays.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            day.setScheme(mHost.mSchemes.get(day));
            boolean hasScheme = day.getScheme() != null && !day.getScheme().isEmpty();
            boolean isSelected = day.equals(mHost.getSelectedCalendar());
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, day, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, isSelected);
        }
    }

    /** A tap (press and release without moving) on a cell selects that day. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            int col = mItemWidth > 0 ? (int) (event.getX() / mItemWidth) : -1;
            int row = mItemHeight > 0 ? (int) (event.getY() / mItemHeight) : -1;
            if (Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop
                    && col >= 0 && col < 7 && row >= 0 && row < 6) {
                performClick();
                mHost.onDayTapped(mDays.get(row * 7 + col));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private Paint textPaint(int color, int sp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getContext().getResources().getDisplayMetrics()));
        return paint;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
