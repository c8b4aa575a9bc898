// Stand-in for the DatePicker library (cn.aigestudio.datepicker): holder of the theme the month pickers use.
package cn.aigestudio.datepicker.bizs.themes;

/** Keeps the app-wide picker theme; initCalendar must be called before a picker is created. */
public final class DPTManager {
    private static final DPTManager INSTANCE = new DPTManager();
    private DPTheme theme;

    private DPTManager() {
    }

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme getTheme() {
        return theme;
    }
}
