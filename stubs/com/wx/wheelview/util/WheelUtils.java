// Stand-in for the WheelView library (com.wx.wheelview): its dp-to-pixel helper.
package com.wx.wheelview.util;

import android.content.Context;

/**
 * Unit helper for wheel rows.
 */
public class WheelUtils {

    /** Converts dp to whole pixels for the context's screen density. */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
