/*
 * Builds one wheel row in code: a 45dp-high horizontal container with 20px padding on each side,
 * holding a single centered text that stays on one line and ellipsizes at the end. setText fills
 * in the text and a background drawable, and the three-argument form also replaces the default
 * text color.
 */
package com.hyphenate.curtainups.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hyphenate.curtainups.R;
import com.wx.wheelview.util.WheelUtils;

public class TypeWheelItem extends FrameLayout {

     private TextView mText;

     public TypeWheelItem(Context context) {
          super(context);
          init();
     }

     private void init() {
          LinearLayout linearLayout = new LinearLayout(getContext());
          // The height is 45dp converted to pixels for this screen.
          LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, WheelUtils.dip2px(getContext(), 45f));
          linearLayout.setOrientation(LinearLayout.HORIZONTAL);
          linearLayout.setPadding(20,20,20,20);

          linearLayout.setGravity(Gravity.CENTER);
          addView(linearLayout, lp);

          mText = new TextView(getContext());
          mText.setTag(101);
          mText.setEllipsize(TextUtils.TruncateAt.END);
          mText.setSingleLine();
          mText.setIncludeFontPadding(false);
          mText.setGravity(Gravity.CENTER);
          // Each setTextSize call replaces the one before it, so the size that holds is the last
          // one: 10 points.
          mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
          mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
          mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f);
          mText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10f);
          // Default color, kept unless the three-argument setText is called.
          mText.setTextColor(ContextCompat.getColor(getContext(), R.color.reject));
          LayoutParams layoutParams = new

                  LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
          linearLayout.addView(mText, layoutParams);

     }


     /**
      * bgImageId is a drawable resource id, drawn behind the text itself rather than behind the
      * whole row.
      */
     public void setText(CharSequence text, int bgImageId) {

          mText.setText(text);
          mText.setBackground(getContext().getDrawable(bgImageId));

     }

     /**
      * color is a color resource id resolved through the context, not a packed ARGB value.
      */
     public void setText(CharSequence text, int bgImageId,int color) {
          setText(text, bgImageId);
          mText.setTextColor(ContextCompat.getColor(getContext(), color));

     }
}
