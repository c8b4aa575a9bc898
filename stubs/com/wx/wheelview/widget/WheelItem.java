// Stand-in for the WheelView library (com.wx.wheelview): the default wheel row (icon + text).
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.wheelview.util.WheelUtils;

/**
 * A 45dp wheel row: an optional icon followed by one centred line of text.
 */
public class WheelItem extends LinearLayout {

    private final ImageView mImage;
    private final TextView mText;

    public WheelItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(WheelUtils.dip2px(context, 45f));
        int size = WheelUtils.dip2px(context, 24f);
        mImage = new ImageView(context);
        mImage.setVisibility(View.GONE);
        LayoutParams ilp = new LayoutParams(size, size);
        ilp.rightMargin = WheelUtils.dip2px(context, 6f);
        addView(mImage, ilp);
        mText = new TextView(context);
        mText.setSingleLine();
        mText.setTextColor(Color.DKGRAY);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    /** Shows the drawable resource before the text. */
    public void setImage(int resId) {
        mImage.setImageResource(resId);
        mImage.setVisibility(View.VISIBLE);
    }
}
