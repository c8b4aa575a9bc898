/*
 * Shows a month calendar, marks the days that hold the current user's events, and opens screens
 * for adding events or listing the events of a chosen day. refreshEvents drives the marks: it sets
 * the month label, requests that month's events, clears the old marks and adds one mark per
 * returned event, with the event's status as the scheme. It runs on every resume and on each month
 * change. The add button offers public, private or quick-edit entry, and a tapped day opens
 * EventsListActivity with two forms of its date.
 */
package com.hyphenate.curtainups.ui.calendar

import com.android.volley.Request
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.hyphenate.chat.EMClient
import com.hyphenate.curtainups.R
import com.hyphenate.curtainups.ui.calendar.entity.CalendarEventList
import com.hyphenate.easeui.utils.ActionCallback
import com.hyphenate.easeui.utils.CuHttp
import com.hyphenate.easeui.utils.URL
import kotlinx.android.synthetic.main.activity_calendar.*
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalendarFragmentV2:Fragment(), CalendarView.OnCalendarSelectListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        return inflater.inflate(R.layout.activity_calendar,container,false)
    }

    override fun onResume() {
        // 获取日历日期
        var selectedYear = calendarView.selectedCalendar.year
        var selectedMonth = calendarView.selectedCalendar.month
        // 刷新日程
        refreshEvents(selectedYear, selectedMonth)
        super.onResume()
    }

    /**
     * Listeners are set again on each start; each setter replaces the previous handler, so
     * repeated starts do not stack them.
     */
    override fun onStart() {
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                refreshEvents(year, month)
            }
        })

        calendarView.setOnCalendarSelectListener(this)
        ivLeft.setOnClickListener {
            calendarView.scrollToPre(true)
        }
        ivRight.setOnClickListener {
            calendarView.scrollToNext(true)
        }
        add_event.setOnClickListener {
            var alertDialog: AlertDialog//定义对象
            var view = requireActivity().layoutInflater.inflate(R.layout.pop_up_view, null)//得到填充的view
            // The non-null assertion throws if the fragment is no longer attached to an activity.
            val context = this.activity!!

            alertDialog = AlertDialog.Builder(context)
                    .setView(view)
                    .create()

            alertDialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//去掉黑色边框

            view.findViewById<RelativeLayout>(R.id.rl_public).setOnClickListener {
                // Both entry choices start the same activity with request code 1; only the
                // isPublic extra differs.
                startActivityForResult(Intent(activity, NewEventActivity::class.java)
                        .putExtra("isPublic", true), 1)
                alertDialog.dismiss()
            }

            view.findViewById<RelativeLayout>(R.id.rl_private).setOnClickListener {
                startActivityForResult(Intent(activity, NewEventActivity::class.java)
                        .putExtra("isPublic", false), 1)
                alertDialog.dismiss()
            }

            view.findViewById<RelativeLayout>(R.id.rl_quickEdit).setOnClickListener {
                // The popup object is only constructed and not kept.
                CUQuickEditPopupJava(activity!!)
                alertDialog.dismiss()
            }



            alertDialog.show()
        }
        super.onStart()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshEvents(year: Int, month: Int) {

        // The label is the year, the year suffix, the 1-based month and the month suffix, for
        // example 3 followed by the month suffix.
        this@CalendarFragmentV2.currentDateLabel.text = year.toString() +
                this@CalendarFragmentV2.getString(R.string.pickerview_year) +
                month.toString() +
                this@CalendarFragmentV2.getString(R.string.pickerview_month)
        val calendar = java.util.Calendar.getInstance()
        // For month 3 this sets index 2 (March), day 1, so the formatter below yields the year
        // followed by -03.
        calendar.set(year,month-1,1)
        val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val date = simpleDateFormat.format(calendar.time)
        // The query carries the yyyy-MM month and the signed-in user's name as guest.
        val url = URL.getUrlWithRoot("event") +
                "?yearMonth=" +
                date +
                "&&guest=" +
                EMClient.getInstance().currentUser
        CuHttp(activity)
                .HttpRequest(Request.Method.GET,
                            JSONObject(),
                            url,
                            object : ActionCallback<JSONObject>{
                                override fun ok(jsonObject: JSONObject) {
                                    // The screen may have been left before the answer came.
                                    val context = context ?: return
                                    if (view == null) return
                                    // The whole response is mapped onto CalendarEventList, and
                                    // only its events list is read.
                                    val result = Gson().fromJson(jsonObject.toString(), CalendarEventList::class.java)
                                    val eventList = result.events
                                    // Marks of events since deleted or changed go before the
                                    // month's are set again.
                                    calendarView.clearSchemeDate()
                                    for (item in eventList){
                                        val dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")
                                        // Only a trailing " 00:00:00" is removed; what is left
                                        // must match yyyy-MM-dd, or the parse throws.
                                        val localDate = dateTimeFormatter.parseLocalDate(item.date.replace(" 00:00:00",""))
                                        val markedDay = Calendar()
                                        markedDay.year = localDate.year
                                        // Joda months are 1-based, matching the calendar library's
                                        // month field, so no offset is needed here.
                                        markedDay.month = localDate.monthOfYear
                                        markedDay.day = localDate.dayOfMonth
                                        // The event status, as a string, becomes the day's scheme;
                                        // every returned event adds its own mark.
                                        markedDay.scheme = item.status.toString()
                                        calendarView.addSchemeDate(markedDay)

                                    }
                                    // Posted once per answer, whether or not the month has events.
                                    Handler().postDelayed({
                                        CuHttp.showSAP(jsonObject, context)
                                    }, 100)
                                }
                            })

    }


    /**
     * Days outside the calendar's range are ignored.
     */
    override fun onCalendarOutOfRange(calendar: Calendar) {
    }

    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        // Selections reported with isClick false open nothing.
        if (isClick){
            showEventList()
        }
    }

    private fun showEventList(){
        val intent = Intent(activity, EventsListActivity::class.java)
        // Without a locale argument, the weekday name (EEEE) uses the default locale; this form is
        // for display.
        val displayFormat = SimpleDateFormat("yyyy-MM-dd EEEE")
        val selectedMillis = calendarView.selectedCalendar.timeInMillis
        val displayDate = displayFormat.format(Date(selectedMillis))

        // The date_key extra carries the same day in plain yyyy-MM-dd form.
        val keyFormat = SimpleDateFormat("yyyy-MM-dd")
        val dateKey = keyFormat.format(Date(selectedMillis))

        intent.putExtra("date", displayDate)
        intent.putExtra("date_key", dateKey)
        startActivity(intent)
    }
}
