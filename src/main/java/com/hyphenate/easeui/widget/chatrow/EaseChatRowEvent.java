/*
 * Shows a text message as an event card: the layout follows the message direction, then the text
 * row setup runs and the time, tip and optional bell icon are filled from message attributes.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

/**
 * 活动模版消息
 */
 public class EaseChatRowEvent extends EaseChatRowText {

    public EaseChatRowEvent(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Both layouts must contain tv_time and tv_new_comment, since onSetUpView looks them up
        // unconditionally.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                        R.layout.ease_row_received_message_event : R.layout.ease_row_sent_message_event,
                this);
    }

    @Override
    public void onSetUpView() {
        // Runs first so contentView already holds the message text before the bell prefix is
        // added.
        super.onSetUpView();
        TextView tvTime = findViewById(R.id.tv_time);
        tvTime.setText(message.getStringAttribute("time",""));
        boolean isBell = message.getBooleanAttribute("isBell", false);
        if (isBell) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.event_card_bell);
            // setCompoundDrawables draws with the bounds as set, so an unbounded drawable would
            // not show.
            drawable.setBounds(0, 0, 60, 60);
            contentView.setCompoundDrawables(drawable, null, null, null);
            contentView.setText("  "+contentView.getText());
        }
        TextView tvNewComment = findViewById(R.id.tv_new_comment);
        tvNewComment.setText(message.getStringAttribute("cu_tip",""));
    }
}
