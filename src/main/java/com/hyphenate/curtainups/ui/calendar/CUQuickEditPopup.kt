/*
 * Builds a quick-edit picker with three wheels: activity icon, duration and availability type.
 * Each wheel gets its own adapter, the Holo skin and one of the companion lists as data, so each
 * adapter's element type must match its list. The init block does everything: it inflates the
 * layout, wires the wheels and shows an AlertDialog holding that view, so constructing the object
 * is enough to display it.
 */
package com.hyphenate.curtainups.ui.calendar

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import com.hyphenate.curtainups.R
import com.wx.wheelview.widget.WheelView

class CUQuickEditPopup(mContext: Context) : Dialog(mContext) {
    init {
        val builder = AlertDialog.Builder(context)
        // The parent is null because the AlertDialog builder supplies the container when the view
        // is set.
        val view = layoutInflater.inflate(R.layout.pop_up_wheel_view, null)

        // 实例化控件并初始化: the layout's own wheels, so the shown dialog holds them
        val iconWheelView = view.findViewById<WheelView<Pair<String, Pair<Int, Int>>>>(R.id.iconWheelView)
        iconWheelView.setWheelAdapter(ArrayWheelIconAdapter(context))
        iconWheelView.setSkin(WheelView.Skin.Holo)
        iconWheelView.setWheelData(iconItems)

        val timeWheelView = view.findViewById<WheelView<String>>(R.id.timeWheelView)
        timeWheelView.setWheelAdapter(ArrayWheelTimeAdapter(context))
        timeWheelView.setSkin(WheelView.Skin.Holo)
        timeWheelView.setWheelData(timeItems)

        val typeWheelView = view.findViewById<WheelView<Pair<String, List<Int>>>>(R.id.typeWheelView)
        typeWheelView.setWheelAdapter(ArrayWheelTypeAdapter(context))
        typeWheelView.setSkin(WheelView.Skin.Holo)
        // Only the type wheel overrides text size and color; the other two wheels keep the skin's
        // own style.
        typeWheelView.style.textSize = 13
        typeWheelView.style.textColor = Color.WHITE
        typeWheelView.setWheelData(typeItems)

        builder.setView(view)

        // The window that appears is the AlertDialog created here, not this Dialog instance.
        builder.create().show()
    }

    companion object {
        @JvmStatic
        val typeItems = arrayListOf(
                "call allowed" to listOf(R.string.call_allowed, R.drawable.rounded_event_four, R.color.primary),
                "text allowed" to listOf(R.string.text_allowed, R.drawable.rounded_event_five, R.color.text_green),
                "do not disturb" to listOf(R.string.do_not_disturb, R.drawable.rounded_event_six, R.color.reject)
        )

        @JvmStatic
        val timeItems = arrayListOf(
                "0.5 ",
                "1 ",
                "1.5 ",
                "2 ",
                "2.5 ",
                "3 "
        )


        @JvmStatic
        val iconItems = arrayListOf(
                "meeting" to Pair(R.string.meeting, R.drawable.qe_icon_1),
                "work" to Pair(R.string.work, R.drawable.qe_icon_2),
                "study" to Pair(R.string.study, R.drawable.qe_icon_3),
                "social" to Pair(R.string.social, R.drawable.qe_icon_4),
                "meal" to Pair(R.string.meal, R.drawable.qe_icon_5),
                "entertainment" to Pair(R.string.entertainment, R.drawable.qe_icon_6)
        )
    }
}
