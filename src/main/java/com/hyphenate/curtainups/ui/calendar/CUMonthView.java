package com.hyphenate.curtainups.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.hyphenate.curtainups.R;

/**
 * Month cell that draws a scheme background picked by the scheme code, a divider line, and the day
 * number with its lunar text; all of them are lifted by Yoffset.
 */
public class CUMonthView extends MonthView {
    /**
     * 从CUMonthView构造函数中获取父类的值
     */
    public CUMonthView(Context context) {
        super(context);
    }

    /**
     * dotSize stays 0 here, so it adds nothing to the divider position.
     */
    int dotSize = 0;
    int drawRoundRectPadding = 5;
    /**
     * Yoffset is subtracted from the background bottom, the divider and both text baselines, so
     * changing it moves all four together.
     */
    int Yoffset = 40;


    /**
     * draw the scheme background, chosen by the scheme code "1" to "7"
     *
     * @param canvas   canvas
     * @param calendar item
     * @param x        item width start point
     * @param y        line height start point
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        Paint schemeDotPaint = new Paint();
        schemeDotPaint.setStyle(Paint.Style.FILL);
        schemeDotPaint.setAntiAlias(true);
        Drawable shh = null;
        // Codes "3" and "7" select the same drawable.
        switch (calendar.getScheme()) {
            case "1":
                shh = getResources().getDrawable(R.drawable.shh_b, null);
                break;
            case "2":
                shh = getResources().getDrawable(R.drawable.shh_g, null);
                break;
            case "3":
                shh = getResources().getDrawable(R.drawable.shh_bg, null);
                break;
            case "4":
                shh = getResources().getDrawable(R.drawable.shh_r, null);
                break;
            case "5":
                shh = getResources().getDrawable(R.drawable.shh_br, null);
                break;
            case "6":
                shh = getResources().getDrawable(R.drawable.shh_gr, null);
                break;
            case "7":
                shh = getResources().getDrawable(R.drawable.shh_bg, null);
                break;
            default:
                break;
        }
        // The background is inset by drawRoundRectPadding on every side, and its bottom is also
        // raised by Yoffset. For a 100x120 cell at (0,0) the bounds are (5,5)-(95,75).
        shh.setBounds(x+drawRoundRectPadding, y+drawRoundRectPadding, x+mItemWidth-drawRoundRectPadding, y + mItemHeight-drawRoundRectPadding-Yoffset);
        shh.draw(canvas);
    }

    /**
     * draw text
     *
     * @param canvas      canvas
     * @param calendar    item calendar
     * @param x           item width start point
     * @param y           line height start point
     * @param hasScheme   calendar item has or not scheme flag
     * @param isSelected  is selected if true
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        Paint linPaint = new Paint();
        linPaint.setStyle(Paint.Style.FILL);
        linPaint.setAntiAlias(true);
        linPaint.setColor(getResources().getColor(R.color.divider));
        // The divider is placed at mItemHeight + y + 2*padding + dotSize - Yoffset. For a 120-high
        // cell at y=0 that is 120+10+0-40 = 90, just below the background.
        float enY = (mItemHeight + y + (float) drawRoundRectPadding *2 + dotSize)-Yoffset;
        canvas.drawLine(x, enY, mItemWidth + x, enY, linPaint);
        canvas.drawText(String.valueOf(calendar.getDay()),
                x + mItemWidth / 2,
                (mTextBaseLine + y)-Yoffset,
                calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        // The lunar text sits 40 px below the day number on the same centre line. Both baselines
        // shift by the same Yoffset.
        canvas.drawText(String.valueOf(calendar.getLunar()),
                x + mItemWidth / 2,
                (mTextBaseLine + y + 40)-Yoffset,
                calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
    }

    /**
     * draws nothing, only reports the scheme flag
     *
     * @param canvas     canvas
     * @param calendar   item calendar
     * @param x          item width start point
     * @param y          line height start point
     * @param hasScheme  calendar item has or not scheme flag
     * @return the hasScheme flag
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return hasScheme;
    }
}
