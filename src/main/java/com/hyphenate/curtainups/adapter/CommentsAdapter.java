/*
 * Binds an array of comments to RecyclerView rows built from the view_comment layout, one row per
 * array entry. Each row shows the comment text, the nickname and avatar that EaseUserUtils looks
 * up from the username, and a relative age built by getNiceDate. A tap on the avatar hands that
 * row's username to the IAvatarClick callback. Every row except the last shows a bottom divider.
 * Holders are created as non-recyclable, so each bind fills views that no earlier row has set.
 */
package com.hyphenate.curtainups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.calendar.Comment;
import com.hyphenate.curtainups.ui.calendar.IAvatarClick;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MyViewHolder> {
    /**
     * Kept by reference, so getItemCount and binding follow its current length and contents; a
     * null array makes getItemCount throw.
     */
    private Comment[] comments;
    private IAvatarClick avatarClick;
    /**
     * Used only to read the minutes/hours/days suffix strings in getNiceDate.
     */
    private Context context;

    public CommentsAdapter(Comment[] comments, Context context, IAvatarClick avatarClick) {
        this.comments = comments;
        this.context = context;
        this.avatarClick = avatarClick;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Captured as a final local so the click listener reports the user of the row it was bound
        // for.
        final String username = comments[position].getUsername();
        holder.comment.setText(comments[position].getComment());
        EaseUserUtils.setUserNick(comments[position].getUsername(), holder.name);
        EaseUserUtils.setUserAvatar(comments[position].getUsername(), holder.ivComment);
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarClick.onAvatarClick(username);
            }
        });
        holder.time.setText(getNiceDate(comments[position].getTimestatmp()));
        // Set visible first, so only the last position ends with the divider hidden.
        holder.line.setVisibility(View.VISIBLE);
        try {
            if (position == comments.length - 1) {
                holder.line.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_comment, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        // Keeps this holder out of the recycle pool, so RecyclerView inflates a new view for rows
        // it cannot reuse.
        vh.setIsRecyclable(false);
        return vh;
    }

    @Override
    public int getItemCount() {
        return comments.length;
    }

    /**
     * Returns an empty string when the timestamp can't be parsed; otherwise a whole count plus a
     * localized suffix, with integer division truncating toward zero.
     */
    public String getNiceDate(String timestamp) {
        // Read to the whole second: parse ignores what follows, so a fraction of any length (or
        // none) is dropped instead of being read as milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = simpleDateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Calendar now = Calendar.getInstance();
        // shift the current time by the local zone offset before comparing
        now.add(Calendar.MILLISECOND, -now.getTimeZone().getOffset(now.getTimeInMillis()));
        // The difference is taken in long milliseconds and only the seconds are cast to int.
        int elapsedSeconds = (int) ((now.getTime().getTime() - date.getTime()) / 1000);
        // Under one hour the result is in minutes, for example 150 seconds gives 150 / 60 = 2
        // minutes.
        if (elapsedSeconds < 60 * 60) {
            int res = elapsedSeconds / 60;
            // Anything under a minute, or slightly ahead of this clock, still reads as 1 minute.
            res = res <= 0 ? 1 : res;
            return res + context.getString(R.string.mins_ago);
        } else if (elapsedSeconds < 60 * 60 * 24) {

            // Reached for 3600 to 86399 seconds. For example, 7200 gives 2 hours.
            int res = elapsedSeconds / 3600;
            return res + context.getString(R.string.hours_ago);
        } else {
            // From 86400 seconds on, whole days are counted, so 172799 seconds gives 1 day and
            // 172800 gives 2.
            int res = elapsedSeconds / (3600 * 24);
            return res + context.getString(R.string.days_ago);
        }
    }

    /**
     * Looks up the five child views once per inflated row so binding doesn't search the layout
     * again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView comment, name, time;
        public ImageView ivComment;
        public View line;

        public MyViewHolder(View v) {
            super(v);
            comment = v.findViewById(R.id.tv_comment);
            name = v.findViewById(R.id.tv_name);
            time = v.findViewById(R.id.tv_time);
            ivComment = v.findViewById(R.id.iv_comment);
            line = v.findViewById(R.id.v_bottom_line);
        }
    }
}
