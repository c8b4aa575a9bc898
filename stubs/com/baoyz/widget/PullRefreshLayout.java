// Stand-in for the PullRefreshLayout library (com.baoyz.widget): pull-to-refresh on androidx SwipeRefreshLayout.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container. setRefreshing and setOnRefreshListener come from SwipeRefreshLayout;
 * only the material spinner style exists.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {
    public static final int STYLE_MATERIAL = 0;

    /** Called when the user pulls down to refresh. */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The spinner is always the material one, so the only style is STYLE_MATERIAL. */
    public void setRefreshStyle(int style) {
    }

    /** Colour of the spinner's arrow. */
    public void setColor(int color) {
        setColorSchemeColors(color);
    }
}
