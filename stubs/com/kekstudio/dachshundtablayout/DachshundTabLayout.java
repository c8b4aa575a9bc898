// Stand-in for the DachshundTabLayout library: material's TabLayout, which gives setupWithViewPager.
package com.kekstudio.dachshundtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/** Tab strip for a ViewPager, with TabLayout's sliding indicator. */
public class DachshundTabLayout extends TabLayout {
    public DachshundTabLayout(Context context) {
        super(context);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
