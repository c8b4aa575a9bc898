/*
 * Shows a 12-hour, holo-light TimePickerDialog preset to a given hour and minute, and forwards the
 * chosen time to the listener passed to the constructor. The no-argument constructor keeps the
 * current time and has no listener.
 */
package com.hyphenate.curtainups.ui.calendar;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener{
    Calendar calendar = Calendar.getInstance();
    /**
     * Field initializers run before the constructor body, so these hold the current time unless
     * the three-argument constructor overwrites them.
     */
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);

    }

    private OnTimeSetListener mCallback;
    /**
     * The listener and the preset time live only in fields and are read when the dialog is
     * created.
     */
    public TimePickerFragment (TimePickerFragment.OnTimeSetListener listener,int hour,int minute) {
        this.mCallback = listener;
        this.hour = hour;
        this.minute = minute;
    }
    public TimePickerFragment() {

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(),
                TimePickerDialog.THEME_HOLO_LIGHT, this, hour, minute,
                false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // With no listener, the chosen time is dropped.
        if (mCallback != null) {
            mCallback.onTimeSet(view,hourOfDay,minute); // 回调传递数据
        }
    }
}
