package com.hyphenate.curtainups.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.hyphenate.curtainups.R;

/**
 * Draws the no_data string as wrapped text and sizes itself to fit that text plus padding. A
 * StaticLayout built at construction is reused for drawing. onMeasure may rebuild it narrower when
 * the parent caps the width.
 */
public class NodataView extends View {

    /**
     * Replaced in onMeasure when the width is capped. Later passes then start from that narrower
     * width.
     */
    StaticLayout mStaticLayout;
    TextPaint mTextPaint;
    public NodataView(Context context) {
        super(context);
        initLabelView();
    }

    public NodataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabelView();
    }


    private void initLabelView() {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        // Sixteen units scaled by screen density, e.g. density 2.0 gives a 32 px text size.
        mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        mTextPaint.setColor(getContext().getColor(R.color.text_color));
        // Width of the whole string on one line, truncated to whole pixels, so the first layout
        // never wraps.
        int textWidth = (int) (mTextPaint.measureText(getContext().getString(R.string.no_data)));

        // Spacing multiplier 1 and extra 0 keep default line spacing; includepad false drops the
        // font's extra top and bottom padding.
        mStaticLayout = new StaticLayout(getContext().getString(R.string.no_data), mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An exact width from the parent is taken as is, even if the text needs more.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = mStaticLayout.getWidth() + getPaddingLeft() + getPaddingRight();
            // If the parent caps the width below the text width, the layout is rebuilt at the cap,
            // less the padding, so the text wraps. The height below then follows the wrapped
            // lines. For example, 300 px of text with a 200 px cap becomes two or more lines.
            if (widthMode == MeasureSpec.AT_MOST && measuredWidth > widthSize) {
                mStaticLayout = new StaticLayout(getContext().getString(R.string.no_data), mTextPaint, widthSize - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                measuredWidth = widthSize;
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            // Height follows the layout's current line count, so a rebuilt, wrapped layout makes
            // the view taller.
            measuredHeight = mStaticLayout.getHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                // Under a cap the height is clipped, e.g. 80 px of text and padding in a 50 px
                // limit measures 50 and cuts off the lower text.
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // The layout draws from its own origin, so shifting by the padding keeps text off the
        // edges; restore then undoes the shift.
        canvas.translate(getPaddingLeft(), getPaddingTop());
            mStaticLayout.draw(canvas);
        canvas.restore();
    }
}
