/*
 * Renders each icon wheel entry as a WheelItem: the label comes from the string id in the inner
 * pair, the icon from its drawable id, and the outer key string becomes the view's tag.
 */
package com.hyphenate.curtainups.ui.calendar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.wx.wheelview.adapter.BaseWheelAdapter
import com.wx.wheelview.widget.WheelItem

class ArrayWheelIconAdapter(private val mContext: Context) : BaseWheelAdapter<Pair<String, Pair<Int, Int>>>() {

    override fun bindView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused; otherwise a new WheelItem is created.
        var view = convertView
        if (view == null) {
            view = WheelItem(mContext)
        }
        val wheelItem = view as WheelItem
        wheelItem.setText(mContext.getString(mList[position].second.first))
        wheelItem.setImage(mList[position].second.second)
        wheelItem.tag = mList[position].first
        return view
    }
}
