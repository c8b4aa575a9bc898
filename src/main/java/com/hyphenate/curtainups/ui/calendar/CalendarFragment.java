/*
 * Shows a month calendar with coloured markers for the current user's events and routes taps to
 * the event screens. A month's events are fetched by getEvents at creation, on paging forward or
 * back, and when a screen opened from here returns RESULT_OK; setIcon then turns each event into
 * an EventDay coloured by its status. Tapping a day opens EventsListActivity for that date. The
 * add button offers a public or private event in NewEventActivity, or a quick-edit picker that
 * posts a today-only event and then opens today's list. onCreateView sets the formatters, today
 * and calendarView before the first fetch, and every later callback relies on them.
 */
package com.hyphenate.curtainups.ui.calendar;

import com.android.volley.Request;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.calendar.entity.CalendarEventList;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.URL;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CalendarFragment extends Fragment {

    private ImageView fab_add;
    String yearAndmonth;
    /**
     * Maps event-title keys to localized labels; the labels fill the picker's first column and are
     * sent as the title.
     */
    Map<String, String> options1Items = new HashMap<>();
    /**
     * Durations in half-hour steps, so index i stands for (i + 1) * 30 minutes; index 3 is 2
     * hours.
     */
    List<String> options2Items = new ArrayList<>();
    /**
     * Maps availability keys to localized labels; the picker shows the labels but sends the key as
     * eventType.
     */
    Map<String, String> options3Items = new HashMap<>();
    DateFormat df;
    DateFormat df_month;
    /**
     * Set once in onCreateView; setIcon measures every event's day offset from this string.
     */
    String today;
    Calendar calendar;
    CalendarView calendarView;
    /**
     * Holds the events of the last successful fetch, replaced on each one.
     */
    ArrayList<CalendarEventList.EventsBean> list;

    PopupWindow pop;
    int year,month;

    DateTimeFormatter dtf;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.activity_calendar, container, false);

        options1Items.put("meeting", getString(R.string.meeting));
        options1Items.put("work", getString(R.string.work));
        options1Items.put("study", getString(R.string.study));
        options1Items.put("social", getString(R.string.social));
        options1Items.put("meal", getString(R.string.meal));
        options1Items.put("entertainment", getString(R.string.entertainment));
        options2Items.add("0.5 " + getString(R.string.hours));
        options2Items.add("1 " + getString(R.string.hours));
        options2Items.add("1.5 " + getString(R.string.hours));
        options2Items.add("2 " + getString(R.string.hours));
        options2Items.add("2.5 " + getString(R.string.hours));
        options2Items.add("3 " + getString(R.string.hours));
        options3Items.put("call allowed", getString(R.string.call_allowed));
        options3Items.put("text allowed", getString(R.string.text_allowed));
        options3Items.put("do not disturb", getString(R.string.do_not_disturb));

        df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        df_month = new SimpleDateFormat("yyyy-MM",Locale.getDefault());

        // Used by getDays; it parses with the same yyyy-MM-dd pattern that df formats with.
        dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
        today = df.format(new Date());
        calendarView = view.findViewById(R.id.material_calendar_view);
        // The calendar's current page gives the month; formatted as yyyy-MM it becomes the
        // yearMonth query value.
        calendar = calendarView.getCurrentPageDate();

        yearAndmonth = df_month.format(calendar.getTime());
        getEvents(yearAndmonth);


        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                //跳转到所选日期的事件
                Intent intent = new Intent(getActivity(),EventsListActivity.class);
                Calendar clickedDayCalendar = eventDay.getCalendar();

                // date_wd carries the weekday for display, while date_key is the plain date.
                // Request code 2 makes onActivityResult refetch the month when the list returns
                // RESULT_OK.
                String date_wd = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(clickedDayCalendar.getTime());
                String date_key = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(clickedDayCalendar.getTime());
                intent.putExtra("date",date_wd);
                intent.putExtra("date_key",date_key);

                CalendarFragment.this.startActivityForResult(intent,2);
            }
        });

        // Fetches the events of the month the calendar has paged to, forward or back.
        OnCalendarPageChangeListener pageChanged = new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                Calendar pageCalendar = calendarView.getCurrentPageDate();
                String yearMonth = df_month.format(pageCalendar.getTime());
                getEvents(yearMonth);
            }
        };
        // Paging in either direction needs the same refetch, so both directions share one
        // listener.
        calendarView.setOnForwardPageChangeListener(pageChanged);
        calendarView.setOnPreviousPageChangeListener(pageChanged);
        fab_add = view.findViewById(R.id.fab_add);


        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(getActivity());
                normalDialog.setTitle(R.string.create);

                normalDialog.setItems(R.array.create_subs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Items 0 and 1 both open NewEventActivity, and only item 0 sets isPublic
                        // to true. Item 2 opens the quick-edit picker, and any other index does
                        // nothing.
                        switch (which) {
                            case 0:
                            case 1:
                                Intent intent = new Intent(getActivity(), NewEventActivity.class);
                                intent.putExtra("isPublic", which == 0);
                                // Request code 1 lets a successful return from the new-event
                                // screen refresh the markers.
                                startActivityForResult(intent,1);
                                break;
                            case 2:
                                OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                                    @Override
                                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                        Calendar c = Calendar.getInstance();//或者创建一个Date
                                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                                        String startTime = formatter.format(c.getTime());
                                        // Same duration rule as the picker's second column:
                                        // (options2 + 1) * 30 minutes, ending at 23:59 at the
                                        // latest, as the event stays on today's date.
                                        int day = c.get(Calendar.DATE);
                                        c.add(Calendar.MINUTE, (options2 + 1) * 30);
                                        String endTime = c.get(Calendar.DATE) == day ? formatter.format(c.getTime()) : "23:59";

                                        // The picker's first column was filled from
                                        // options1Items.values() of the same unchanged map, so
                                        // rebuilding the list here gives the same order, and
                                        // options1 picks the label the user saw.
                                        String eventTitle = new ArrayList<String>(options1Items.values()).get(options1);
                                        String description = "";
                                        // The third column shows values(), but the key comes from
                                        // keySet(). A HashMap iterates keys and values in the same
                                        // entry order, so index options3 pairs the shown label
                                        // with its own key, and the "do not disturb" label sends
                                        // "do not disturb".
                                        String eventType = new ArrayList<String>(options3Items.keySet()).get(options3);
                                        String guests = EMClient.getInstance().getCurrentUser();
                                        JSONObject body = new JSONObject();
                                        try {
                                            body.put("owner", EMClient.getInstance().getCurrentUser());
                                            // A fresh Calendar keeps the date on today, because c
                                            // has been moved forward by the duration.
                                            body.put("date", new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(Calendar.getInstance().getTime()));
                                            body.put("startTime", startTime);
                                            body.put("endTime", endTime);
                                            body.put("eventTitle", eventTitle);
                                            body.put("description", description);
                                            body.put("eventType", eventType);
                                            body.put("calendarType","public");
                                            body.put("guests", guests);
                                        } catch (JSONException e) {
                                            // A JSONException is only logged; the request still
                                            // goes out with the fields put so far.
                                            e.printStackTrace();
                                        }
                                        CuHttp cuHttp = new CuHttp(getContext());

                                        cuHttp.HttpRequest(Request.Method.POST, body, "event", new ActionCallback<JSONObject>() {
                                            @Override
                                            public void ok(JSONObject results) {
                                                Toast.makeText(getActivity(),R.string.event_created, Toast.LENGTH_LONG).show();

                                                try {
                                                    Intent intent = new Intent(getActivity(), Class.forName("com.hyphenate.curtainups.ui.calendar.EventsListActivity"));
                                                    String date_wd = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(Calendar.getInstance().getTime());
                                                    String date_key = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
                                                    intent.putExtra("date", date_wd);
                                                    intent.putExtra("date_key", date_key);
                                                    // The list opens with request code 2, so a RESULT_OK
                                                    // return refetches the month's markers.
                                                    startActivityForResult(intent,2);
                                                } catch (ClassNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle));
                                    }
                                }).setSubmitText(getString(R.string.ok))//确定按钮文字
                                        .setCancelText(" ")//取消按钮文字
                                        .setTitleText(getString(R.string.quick_edit) + "\n(" + new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault()).format(Calendar.getInstance().getTime()) + ")")//标题
                                        .setSubCalSize(16)//确定和取消文字大小
                                        .setTitleSize(15)//标题文字大小
                                        .setContentTextSize(16)
                                        .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                                        .setCyclic(false, false, false)
                                        .setSelectOptions(0, 0, 0)  //设置默认选中项
                                        .isDialog(false)//是否显示为对话框样式
                                        .setTitleBgColor(getResources().getColor(R.color.primary))
                                        .build();

                                // setNPicker makes the three columns independent, so each selected
                                // index refers only to its own list.
                                pvOptions.setNPicker(new ArrayList<String>(options1Items.values()), options2Items, new ArrayList<String>(options3Items.values()));
                                pvOptions.show();

                                break;
                        }
                    }
                });
                normalDialog.create().show();
            }
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //有数据返回时调用
        switch (requestCode) {
            case 1:
            case 2:

                // Only RESULT_OK from the new-event screen (1) or the event list (2) triggers a
                // refetch. It uses the month the calendar is paged to now, which need not be the
                // one first shown; other codes and results change nothing.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Calendar pageCalendar = calendarView.getCurrentPageDate();
                        String yearMonth = df_month.format(pageCalendar.getTime());
                        getEvents(yearMonth);
                }
        }
    }



    /**
     * Returns the signed number of whole days from todayDay to eventDay. If eventDay has a weekday
     * suffix, the yyyy-MM-dd parse throws and it is retried with "yyyy-MM-dd EEEE". An event two
     * days before today gives -2, and one three days after gives 3.
     */
    private int getDays(String todayDay, String eventDay) {
        LocalDate today = dtf.parseLocalDate(todayDay);
        LocalDate event;
        try {
             event = dtf.parseLocalDate(eventDay);
        } catch (Exception e) {
            DateTimeFormatter weekdayFormatter = DateTimeFormat.forPattern("yyyy-MM-dd EEEE");
            event = weekdayFormatter.parseLocalDate(eventDay);
        }

        // daysBetween on LocalDate values ignores the time of day, so the result counts calendar
        // days only.
        return Days.daysBetween(today, event).getDays();
    }



    /**
     * Builds one EventDay per event and hands the whole set to the calendar, which replaces the
     * markers of the previous fetch. A null list clears every marker, and statuses outside 1 to 7
     * get no marker.
     */
    private void setIcon( ArrayList<CalendarEventList.EventsBean> list,String todayDay) {

        List<EventDay> events = new ArrayList<>();
        if (list!=null){
            for (CalendarEventList.EventsBean eventBean : list) {
                // The marker needs a Calendar on the event's day, so each one starts at the
                // current moment and is shifted by the day offset. An event three days after today
                // gives offset 3, landing three days ahead.
                Calendar calendar = Calendar.getInstance();
                int status = eventBean.getStatus();
                // move from today to the event's date
                calendar.add(Calendar.DATE,getDays(todayDay,eventBean.getDate().replace(" 00:00:00","")));
                switch (status){
                    case 1:
                        //未读
                        events.add(new EventDay(calendar, null, R.color.primary));
                        break;
                    case 2:
                        //已读
                        events.add(new EventDay(calendar, null, R.color.mainblue));
                        break;
                    case 3:
                        //请等待
                        events.add(new EventDay(calendar, null, R.color.event_color));
                        break;
                    case 4:
                        //拒绝
                        events.add(new EventDay(calendar, null, R.color.reject));
                        break;
                    case 5:
                        //接受
                        events.add(new EventDay(calendar, null, R.color.maingreen));
                        break;
                    case 6:
                        //重复添加
                        events.add(new EventDay(calendar, null, R.color.blue2));
                        break;
                    case 7:
                        //撤回
                        events.add(new EventDay(calendar, null, R.color.gray_holo_dark));
                        break;
                }
            }
        }

        calendarView.setEvents(events);
    }

    private void getEvents(String yearMonth) {
        // The query carries the month as yyyy-MM and the current user's id as the guest. This full
        // URL comes from URL.getUrlWithRoot, while the POSTs hand CuHttp the bare "event" path.
        String url = URL.getUrlWithRoot("event")+"?yearMonth="+yearMonth+"&&guest="+EMClient.getInstance().getCurrentUser();
        CuHttp cuHttp = new CuHttp(getActivity());
        JSONObject body = new JSONObject();
        // A GET with an empty JSON body. Only the success callback is supplied, so a failed fetch
        // leaves the existing markers in place.
        cuHttp.HttpRequest(Request.Method.GET, body, url, new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject results) {
                Gson gson = new Gson();
                // Gson maps the whole response into CalendarEventList. If getEvents yields null,
                // setIcon treats it as no events and clears the markers.
                CalendarEventList calendarEventList = gson.fromJson(results.toString(), CalendarEventList.class);
                list = new ArrayList<>();
                list = calendarEventList.getEvents();
                setIcon(list,today);
            }
        });

    }

}
