/*
 * Shows usernames from a JSONArray as rows with each user's nickname and avatar, and reports
 * avatar taps, with that username, to the IAvatarClick callback.
 */
package com.hyphenate.curtainups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.calendar.IAvatarClick;
import com.hyphenate.easeui.utils.EaseUserUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class EventDetailUsersAdapter extends RecyclerView.Adapter<EventDetailUsersAdapter.SimpleViewHolder> {
    private final Context mContext;
    private IAvatarClick avatarClick;
    /**
     * Kept as given; the row count is its length.
     */
    private JSONArray usernames;

    public EventDetailUsersAdapter(Context context, IAvatarClick avatarClick, JSONArray usernames) {
        mContext = context;
        this.avatarClick = avatarClick;
        this.usernames = usernames;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext)
                                  .inflate(R.layout.cu_row_invite_msg, viewGroup, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        try {
            // JSONArray.get throws JSONException when no value exists at the index; the exception
            // is logged and the row is left unbound.
            String username = usernames.get(position).toString();
            EaseUserUtils.setUserNick(username, holder.title);
            EaseUserUtils.setUserNick(username, holder.title);
            EaseUserUtils.setUserAvatar(username, holder.imageView);
            // A new listener on each bind replaces the old one, so a recycled row reports its
            // current username.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    avatarClick.onAvatarClick(username);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return usernames.length();
    }

    /**
     * Static holder that caches the name and avatar views once per row view.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView imageView;

        public SimpleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.name);
            imageView = view.findViewById(R.id.avatar);

        }

    }
}
