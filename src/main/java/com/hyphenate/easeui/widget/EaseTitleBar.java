/*
 * Builds a white title bar in code, with no layout file: a padded image pinned to the left edge
 * and a single-line title centred in the whole bar, not in the space beside the image. Callers can
 * set the title text, swap the left image and attach its click listener; the bar exposes nothing
 * else.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.R;

/**
 * Title bar: a left button (back arrow by default) and a centred title.
 */
public class EaseTitleBar extends RelativeLayout {
    private final ImageView leftImage;
    private final TextView titleView;

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getColor(R.color.white));
        // Converts 12 dp to pixels for the screen's density, e.g. 36 px at density 3.0. It pads
        // every side of the left image, which enlarges the area that takes a tap.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        leftImage = new ImageView(context);
        leftImage.setImageResource(R.drawable.arrow_back);
        leftImage.setPadding(pad, pad, pad, pad);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftImage, leftParams);

        titleView = new TextView(context);
        titleView.setTextColor(context.getColor(R.color.text_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    /**
     * The listener goes on the left image only, so taps elsewhere on the bar do nothing.
     */
    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }
}
