/*
 * Shows a quick-create popup with three wheels (icon, duration, type) and, when the create button
 * is pressed, posts a today-only event for the current chat user and then opens today's event
 * list. The constructor builds and shows a separate AlertDialog around the inflated wheel layout.
 * It never shows this Dialog itself, which only lends its context and inflater. Wheel positions
 * index straight into the item lists returned by CUQuickEditPopup, so each wheel and its lookup
 * must use the same getter. actionQuickEdit turns the chosen title, type and duration index into
 * start and end times and sends them through CuHttp.
 */
package com.hyphenate.curtainups.ui.calendar;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.wx.wheelview.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CUQuickEditPopupJava extends Dialog {
    public CUQuickEditPopupJava(Context context) {
        super(context);
        AlertDialog pop = new AlertDialog.Builder(context).create();

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = this.getLayoutInflater().inflate(R.layout.pop_up_wheel_view, null);

        //选择图标
        WheelView iconWheelView = view.findViewById(R.id.iconWheelView);
        iconWheelView.getStyle().holoBorderColor = context.getColor(R.color.divider);
        iconWheelView.setWheelAdapter(new ArrayWheelIconAdapter(context)); // 文本数据源
        iconWheelView.setSkin(WheelView.Skin.Holo);
        iconWheelView.setWheelData(CUQuickEditPopup.getIconItems());  // 数据集合

        //选择时间
        WheelView timeWheelView = view.findViewById(R.id.timeWheelView);
        timeWheelView.setWheelAdapter(new ArrayWheelTimeAdapter(context)); // 文本数据源
        timeWheelView.getStyle().holoBorderColor = context.getColor(R.color.divider);
        timeWheelView.setSkin(WheelView.Skin.Holo);
        timeWheelView.setWheelData(CUQuickEditPopup.getTimeItems());  // 数据集合

        //选择类型
        WheelView typeWheelView = view.findViewById(R.id.typeWheelView);
        typeWheelView.setWheelAdapter(new ArrayWheelTypeAdapter(context)); // 文本数据源
        typeWheelView.getStyle().holoBorderColor = context.getColor(R.color.divider);
        typeWheelView.setSkin(WheelView.Skin.Holo);
        typeWheelView.setWheelData(CUQuickEditPopup.getTypeItems());  // 数据集合
        typeWheelView.getStyle().textSize = 13;
        typeWheelView.getStyle().textColor = this.getContext().getResources().getColor(R.color.white);

        View btn_quick_create = view.findViewById(R.id.btn_quick_create);
        // The three wheel positions are read at click time. The icon item's nested second.first is
        // a string resource id, resolved here to the event title. The type item's first is sent as
        // the type, and the time wheel's position is passed on as the duration index.
        btn_quick_create.setOnClickListener((v) -> {
            actionQuickEdit(
                    this.getContext().getString(
                            CUQuickEditPopup.getIconItems().get(iconWheelView.getCurrentPosition()).getSecond().getFirst()
                    ),
                    CUQuickEditPopup.getTypeItems().get(typeWheelView.getCurrentPosition()).getFirst(),
                    timeWheelView.getCurrentPosition()
            );
            // The popup closes as soon as the request starts; the result arrives later through the
            // callback.
            pop.dismiss();
        });

        TextView tv_quick_event_date = view.findViewById(R.id.tv_quick_event_date);
        // The label shows today's date with the weekday name in the default locale, which is the
        // date the event is created on.
        tv_quick_event_date.setText(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(Calendar.getInstance().getTime()));

        pop.setView(view);
        pop.show();
    }
    /**
     * The start time is the current hour and minute. The body names the current user as both owner
     * and only guest, with an empty description and a fixed public calendar type.
     */
    public void actionQuickEdit(String eventTitle, String eventType, int durationPosition){
        Calendar c = Calendar.getInstance();//或者创建一个Date
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String startTime = formatter.format(c.getTime());
        // Duration is (position + 1) * 30 minutes, so position 0 gives 30 min and position 3 gives
        // 2 h. The event stays on today's date, so one that would run past midnight ends at 23:59.
        int day = c.get(Calendar.DATE);
        c.add(Calendar.MINUTE, (durationPosition + 1) * 30);
        String endTime = c.get(Calendar.DATE) == day ? formatter.format(c.getTime()) : "23:59";

        String description = "";
        String guests = EMClient.getInstance().getCurrentUser();
        JSONObject body = new JSONObject();
        try {
            body.put("owner", EMClient.getInstance().getCurrentUser());
            // A fresh Calendar is used here because c has already been moved forward by the
            // duration and may be on the next day.
            body.put("date", new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(Calendar.getInstance().getTime()));
            body.put("startTime", startTime);
            body.put("endTime", endTime);
            body.put("eventTitle", eventTitle);
            body.put("description", description);
            body.put("eventType", eventType);
            body.put("calendarType","public");
            body.put("guests", guests);
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whatever fields were
            // put before it failed.
            e.printStackTrace();
        }
        CuHttp cuHttp = new CuHttp(this.getContext());

        // The POST goes to the "event" path. On success it shows a toast, then opens today's
        // event list.
        cuHttp.HttpRequest(Request.Method.POST, body, "event", new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject results) {
                Toast.makeText(getContext(),R.string.event_created, Toast.LENGTH_LONG).show();

                try {
                    // This opens the event list for today, passing the weekday label as "date" and
                    // the plain date as "date_key", the same pair of extras the calendar fragment
                    // passes on a day click.
                    Intent intent = new Intent(getContext(), Class.forName("com.hyphenate.curtainups.ui.calendar.EventsListActivity"));
                    String date_wd = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(Calendar.getInstance().getTime());
                    String date_key = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
                    intent.putExtra("date", date_wd);
                    intent.putExtra("date_key", date_key);
                    getContext().startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, new ProgressDialog(this.getContext(), R.style.AppCompatAlertDialogStyle));
    }
}
