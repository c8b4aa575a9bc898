package com.hyphenate.curtainups.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import com.hyphenate.curtainups.ui.calendar.NewEventActivity;

import java.util.Calendar;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

/**
 * Dialog with the month picker, opened on the current month; a tapped day goes to
 * NewEventActivity.onDateSet as "yyyy-MM-dd" and closes the dialog. The picker's theme must have
 * been set on DPTManager.
 */
public class DatePickerDialogClass extends Dialog {
    private final NewEventActivity activity;

    public DatePickerDialogClass(NewEventActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatePicker picker = new DatePicker(getContext());
        Calendar today = Calendar.getInstance();
        picker.setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        picker.setMode(DPMode.SINGLE);
        picker.setOnDatePickedListener(date -> {
            activity.onDateSet(date);
            dismiss();
        });
        setContentView(picker);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
