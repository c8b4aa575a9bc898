package com.hyphenate.curtainups.constant;

import java.util.Locale;

/**
 * Display helpers shared by the screens.
 */
public class CommonMethod {

    /**
     * A 24-hour time as shown to the user: 0:05 gives "12:05 AM", 13:30 "1:30 PM".
     */
    public static String timeConvert(int hour, int minute) {
        int h24 = hour % 24;
        int h12 = h24 % 12 == 0 ? 12 : h24 % 12;
        return String.format(Locale.US, "%d:%02d %s", h12, minute, h24 < 12 ? "AM" : "PM");
    }
}
