// Stand-in for the DatePicker library (cn.aigestudio.datepicker): a month grid with arrows that reports the tapped day.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;
import cn.aigestudio.datepicker.cons.DPMode;

/**
 * Month picker: a header with the month and arrows, the week-day names and a grid of days (weeks
 * start on Sunday). Colours come from DPTManager's theme. In SINGLE mode a tapped day is reported
 * as "yyyy-MM-dd".
 */
public class DatePicker extends LinearLayout {
    /** Receives the picked day as "yyyy-MM-dd". */
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final DPTheme theme = DPTManager.getInstance().getTheme();
    private final TextView title;
    private final MonthGrid grid;
    private final Calendar today = Calendar.getInstance();
    private int year = today.get(Calendar.YEAR);
    private int month = today.get(Calendar.MONTH) + 1;
    private int pickedYear, pickedMonth, pickedDay;
    private DPMode mode;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(theme.colorBG());
        LinearLayout header = new LinearLayout(context);
        header.setBackgroundColor(theme.colorTitleBG());
        header.addView(arrow("\u2039", -1));
        title = label(18);
        title.setTextColor(theme.colorTitle());
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(arrow("\u203A", 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout week = new LinearLayout(context);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView name = label(13);
            name.setText(names[i]);
            name.setTextColor(i == Calendar.SUNDAY || i == Calendar.SATURDAY ? theme.colorWeekend() : theme.colorG());
            week.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new MonthGrid(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showMonth();
    }

    /** Shows the given month; month is 1 to 12. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        showMonth();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private TextView label(int sp) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        int pad = dp(8);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private TextView arrow(String text, final int step) {
        TextView view = label(22);
        view.setText(text);
        view.setTextColor(theme.colorTitle());
        view.setOnClickListener(v -> {
            int m = year * 12 + month - 1 + step;
            setDate(m / 12, m % 12 + 1);
        });
        return view;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void showMonth() {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(first.getTime()));
        grid.invalidate();
    }

    private void pick(int day) {
        pickedYear = year;
        pickedMonth = month;
        pickedDay = day;
        grid.invalidate();
        if (mode == DPMode.SINGLE && listener != null) {
            listener.onDatePicked(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
        }
    }

    /** Six weeks of seven cells; draws the shown month's days and reports taps on them. */
    private class MonthGrid extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MonthGrid(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        }

        /** Index of the month's first day in the grid, and the number of days. */
        private int[] layout() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            return new int[]{c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, c.getActualMaximum(Calendar.DAY_OF_MONTH)};
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] m = layout();
            float cellW = getWidth() / 7f, cellH = getHeight() / 6f, radius = Math.min(cellW, cellH) * 0.42f;
            boolean thisMonth = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) + 1;
            for (int day = 1; day <= m[1]; day++) {
                int index = m[0] + day - 1, col = index % 7;
                float cx = (col + 0.5f) * cellW, cy = (index / 7 + 0.5f) * cellH;
                boolean picked = year == pickedYear && month == pickedMonth && day == pickedDay;
                if (picked) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(theme.colorBGCircle());
                    canvas.drawCircle(cx, cy, radius, paint);
                } else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(1.5f));
                    paint.setColor(theme.colorToday());
                    canvas.drawCircle(cx, cy, radius, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(picked ? theme.colorBG() : col == 0 || col == 6 ? theme.colorWeekend() : theme.colorG());
                canvas.drawText(String.valueOf(day), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int col = (int) (event.getX() * 7 / getWidth()), row = (int) (event.getY() * 6 / getHeight());
                int[] m = layout();
                int day = row * 7 + Math.min(col, 6) - m[0] + 1;
                if (day >= 1 && day <= m[1]) {
                    pick(day);
                }
            }
            return true;
        }
    }
}
