/*
 * Renders each type wheel entry in a TypeWheelItem. The localized label from the first id and the
 * second and third values of the list are passed to setText, and the whole pair becomes the tag.
 */
package com.hyphenate.curtainups.ui.calendar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.wx.wheelview.adapter.BaseWheelAdapter

class ArrayWheelTypeAdapter(private val mContext: Context) : BaseWheelAdapter<Pair<String, List<Int>>>() {

    override fun bindView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            view = TypeWheelItem(mContext)
        }
        val wheelItem = view as TypeWheelItem
        // Each entry's list needs at least three elements, or the indexing throws.
        wheelItem.setText(mContext.getString(mList[position].second[0]), mList[position].second[1], mList[position].second[2])
        wheelItem.tag = mList[position]
        return view
    }
}
