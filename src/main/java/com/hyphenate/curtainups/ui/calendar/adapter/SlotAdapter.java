/*
 * Feeds a ListView or similar widget from a list of string lists, one row per inner list. Each
 * row's single TextView shows that inner list's toString. Views are recycled through a tag-held
 * ViewHolder.
 */
package com.hyphenate.curtainups.ui.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.curtainups.R;

import java.util.List;

public class SlotAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Must not be null: getCount, getItem and getView all read it directly.
     */
    List<List<String>> slots;

    public SlotAdapter(List<List<String>> slots, Context context) {
        this.slots = slots;
        //获取LayoutInflater对象
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<List<String>> getSlots() {
        return slots;
    }

    /**
     * Only replaces the reference, so callers must call notifyDataSetChanged afterwards for the
     * widget to redraw.
     */
    public void setSlots(List<List<String>> slots) {
        this.slots = slots;
    }

    /**
     * 返回数据集合的大小
     */
    public int getCount() {
        return getSlots().size();
    }

    /**
     * 返回数据集合中指定位置的数据
     */
    public Object getItem(int position) {
        return getSlots().get(position);
    }

    /**
     * 返回数据集合中指定位置的数据的ID
     */
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever rows shift.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new view is inflated only when no recycled one is offered; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            //使用LayoutInflater将布局文件转换成View对象
            convertView = mInflater.inflate( R.layout.view_slot, null);
            viewHolder = new ViewHolder();
            viewHolder.textView=convertView.findViewById(R.id.tv_slot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For the usual list classes this prints the brackets and commas of List.toString, e.g.
        // ["9", "10"] shows as [9, 10].
        viewHolder.textView.setText(getItem(position).toString());
        return convertView;
    }
    public static class ViewHolder{
        public TextView textView;
    }
}
