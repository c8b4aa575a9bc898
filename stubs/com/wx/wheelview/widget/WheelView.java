// Stand-in for the WheelView library (com.wx.wheelview): a ListView that snaps a row to its centre.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.util.WheelUtils;

import java.util.List;

/**
 * Vertical wheel: the data rows scroll between an empty header and footer that let the first and
 * last row reach the centre slot; when scrolling stops, the row nearest the centre snaps into the
 * slot and becomes the current position.
 */
public class WheelView<T> extends ListView {

    /** Skins: Holo draws two border lines around the centre slot. */
    public enum Skin { None, Holo }

    /** Look of the rows; textSize (sp) and textColor apply to the rows' texts when set. */
    public static class WheelViewStyle {
        /**
         * This style has no separate look for the selected row: textSize and textColor go to every
         * row alike, and a value of 0 or below is treated as unset. The library's style also has
         * selectedTextColor and selectedTextSize for the row in the centre slot.
         */
        public int textSize = -1;
        public int textColor = 0;
        public int holoBorderColor = 0xFFCCCCCC;
    }

    /**
     * The wheel's height is fixed here at three rows unless the layout gives it an exact height.
     * The library lets setWheelSize change the number of visible rows, and this stub has no such
     * setter.
     */
    private static final int WHEEL_SIZE = 3;

    private final WheelViewStyle mStyle = new WheelViewStyle();
    private final Paint mBorderPaint = new Paint();
    private final View mHeader;
    private final View mFooter;
    private Skin mSkin = Skin.None;
    private BaseWheelAdapter<T> mWheelAdapter;
    private int mRowHeight;
    private int mSlotTop;
    private int mCurrentPosition;

    private final BaseAdapter mRows = new BaseAdapter() {
        @Override
        public int getCount() {
            return mWheelAdapter == null ? 0 : mWheelAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWheelAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = mWheelAdapter.getView(position, convertView, parent);
            applyStyle(row);
            return row;
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mBorderPaint.setStrokeWidth(WheelUtils.dip2px(context, 1f));
        mHeader = new View(context);
        mFooter = new View(context);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mFooter.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
        setAdapter(mRows);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public WheelViewStyle getStyle() {
        return mStyle;
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        mRowHeight = 0;
        mRows.notifyDataSetChanged();
    }

    /** Hands the rows to the adapter and centres the first one. */
    public void setWheelData(List<T> list) {
        mWheelAdapter.setData(list);
        mRowHeight = 0;
        mRows.notifyDataSetChanged();
        setSelection(0);
        requestLayout();
    }

    /** Index of the data row in the centre slot. */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /** Moves data row position into the centre slot. */
    @Override
    public void setSelection(int position) {
        int count = mRows.getCount();
        mCurrentPosition = Math.max(0, Math.min(position, count - 1));
        setSelectionFromTop(mCurrentPosition + getHeaderViewsCount(), mSlotTop);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRowHeight == 0) {
            mRowHeight = WheelUtils.dip2px(getContext(), 45f);
            if (mRows.getCount() > 0) {
                View first = mRows.getView(0, null, this);
                first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mRowHeight = Math.max(first.getMeasuredHeight(), 1);
            }
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : mRowHeight * WHEEL_SIZE;
        int slotTop = Math.max(0, (height - mRowHeight) / 2);
        if (slotTop != mSlotTop) {
            mSlotTop = slotTop;
            mHeader.getLayoutParams().height = slotTop;
            mFooter.getLayoutParams().height = height - slotTop - mRowHeight;
            setSelectionFromTop(mCurrentPosition + getHeaderViewsCount(), mSlotTop);
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo) {
            mBorderPaint.setColor(mStyle.holoBorderColor);
            canvas.drawLine(0, mSlotTop, getWidth(), mSlotTop, mBorderPaint);
            canvas.drawLine(0, mSlotTop + mRowHeight, getWidth(), mSlotTop + mRowHeight, mBorderPaint);
        }
    }

    /** Picks the data row whose middle is nearest the slot's middle and scrolls it into the slot. */
    private void snap() {
        int centre = mSlotTop + mRowHeight / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
            if (position < 0 || position >= mRows.getCount()) {
                continue;
            }
            View child = getChildAt(i);
            int distance = Math.abs(child.getTop() + child.getHeight() / 2 - centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        if (best < 0) {
            return;
        }
        mCurrentPosition = getFirstVisiblePosition() + best - getHeaderViewsCount();
        if (getChildAt(best).getTop() != mSlotTop) {
            smoothScrollToPositionFromTop(mCurrentPosition + getHeaderViewsCount(), mSlotTop, 150);
        }
    }

    private void applyStyle(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (mStyle.textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mStyle.textSize);
            }
            if (mStyle.textColor != 0) {
                text.setTextColor(mStyle.textColor);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyStyle(group.getChildAt(i));
            }
        }
    }
}
