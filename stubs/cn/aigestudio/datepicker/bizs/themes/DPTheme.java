// Stand-in for the DatePicker library (cn.aigestudio.datepicker): the colour scheme of the month picker.
package cn.aigestudio.datepicker.bizs.themes;

/** Colours (ARGB) of the month picker; an app subclasses it and passes it to DPTManager.initCalendar. */
public abstract class DPTheme {
    /** Picker background; also the number on the selected day's disc. */
    public abstract int colorBG();

    /** Month header background. */
    public abstract int colorTitleBG();

    /** Month header text and arrows. */
    public abstract int colorTitle();

    /** Day numbers and week-day names, Monday to Friday. */
    public abstract int colorG();

    /** Saturday and Sunday numbers and names. */
    public abstract int colorWeekend();

    /** Ring around today. */
    public abstract int colorToday();

    /** Disc behind the selected day. */
    public abstract int colorBGCircle();
}
