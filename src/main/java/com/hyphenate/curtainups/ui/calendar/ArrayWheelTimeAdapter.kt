/*
 * Renders each duration wheel entry as a WheelItem whose text is the entry string with the
 * localized hours suffix appended directly, reusing a recycled view when one is passed.
 */
package com.hyphenate.curtainups.ui.calendar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.hyphenate.curtainups.R
import com.wx.wheelview.adapter.BaseWheelAdapter
import com.wx.wheelview.widget.WheelItem

class ArrayWheelTimeAdapter(private val mContext: Context) : BaseWheelAdapter<String>() {

    override fun bindView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            view = WheelItem(mContext)
        }
        (view as WheelItem).setText(mList[position] + mContext.getString(R.string.hours))
        return view
    }
}
