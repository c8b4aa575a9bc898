/*
 * Gives the date picker library's theme the app's own colour resources, looked up through the
 * application context each time the picker asks for a colour.
 */
package com.hyphenate.curtainups.ui.calendar;

import com.hyphenate.curtainups.MyApplication;
import com.hyphenate.curtainups.R;

import cn.aigestudio.datepicker.bizs.themes.DPTheme;

/**
 * The month picker in the app's colours.
 */
public class CustomDPTheme extends DPTheme {

    /**
     * Needs MyApplication.applicationContext to be set before the picker draws.
     * Context.getColor(int) needs API level 23 or higher.
     */
    private static int color(int resId) {
        return MyApplication.applicationContext.getColor(resId);
    }

    @Override
    public int colorBG() {
        return color(R.color.white);
    }

    @Override
    public int colorTitleBG() {
        return color(R.color.primary);
    }

    @Override
    public int colorTitle() {
        return color(R.color.white);
    }

    @Override
    public int colorG() {
        return color(R.color.text_color);
    }

    @Override
    public int colorWeekend() {
        // Weekend days are drawn in the app's "reject" colour.
        return color(R.color.reject);
    }

    @Override
    public int colorToday() {
        return color(R.color.accent);
    }

    @Override
    public int colorBGCircle() {
        return color(R.color.primary);
    }
}
