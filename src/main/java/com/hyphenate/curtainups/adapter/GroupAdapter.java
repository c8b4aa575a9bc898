/*
 * Lists chat groups through an ArrayAdapter, with each row showing the group name and a letter
 * avatar. The letter is the first character of the name run through HanziToPinyin and upper-cased,
 * and it picks one of seven round background drawables.
 */
package com.hyphenate.curtainups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.hyphenate.curtainups.R;
import com.hyphenate.util.HanziToPinyin;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<EMGroup> {

    private LayoutInflater inflater;

    public GroupAdapter(Context context, List<EMGroup> objects) {
        // Resource id 0 is passed because getView inflates em_row_group itself.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Reuses the recycled row view when there is one and inflates a new row only when there is
        // none.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getGroupName());

        //设置群头像示例
        TextView tv_avatar = convertView.findViewById(R.id.tv_avatar);
        // Takes the name's first character, converts it with HanziToPinyin, and keeps the first
        // character of the first result, upper-cased. An empty group name makes substring(0, 1)
        // throw.
        String initial =  HanziToPinyin.getInstance().get(getItem(position).getGroupName().substring(0,1)).get(0).target.substring(0, 1).toUpperCase();
        tv_avatar.setBackgroundResource(getColorByInitialLetter(initial));
        tv_avatar.setText(initial);


        return convertView;
    }

    /**
     * A letter maps to its alphabet index mod 7, e.g. "K" becomes "k" at index 10, and 10 % 7 = 3
     * selects bg_3. Digits get bg_5 and any other character gets bg_6.
     */
    private int getColorByInitialLetter(String initialLetter){
        int backgroundRes ;
        if("abcdefghijklmnopqrstuvwxyz".contains(initialLetter.toLowerCase())) {
            String letters = "abcdefghijklmnopqrstuvwxyz";
            int index = letters.indexOf(initialLetter.toLowerCase().charAt(0))%7;
            int[] colorIds = {R.drawable.rounded_avatar_no_color_bg_0,
                    R.drawable.rounded_avatar_no_color_bg_1,
                    R.drawable.rounded_avatar_no_color_bg_2,
                    R.drawable.rounded_avatar_no_color_bg_3,
                    R.drawable.rounded_avatar_no_color_bg_4,
                    R.drawable.rounded_avatar_no_color_bg_5,
                    R.drawable.rounded_avatar_no_color_bg_6
            };
            backgroundRes = colorIds[index];

        }else if("1234567890".contains(initialLetter)){
            backgroundRes = R.drawable.rounded_avatar_no_color_bg_5;
        }else{
            backgroundRes = R.drawable.rounded_avatar_no_color_bg_6;
        }

        return backgroundRes;
    }
}
