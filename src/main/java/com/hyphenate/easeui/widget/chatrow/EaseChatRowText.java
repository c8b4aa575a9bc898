package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

/**
 * One text message in a chat list: the sent or received bubble, by the message's direction.
 * Subclasses may inflate another layout that also holds R.id.tv_chatcontent.
 */
public class EaseChatRowText extends LinearLayout {
    protected LayoutInflater inflater;
    protected EMMessage message;
    protected TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        setOrientation(VERTICAL);
        this.inflater = LayoutInflater.from(context);
        this.message = message;
        onInflateView();
        contentView = findViewById(R.id.tv_chatcontent);
        onSetUpView();
    }

    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    /** Shows the message's text. */
    protected void onSetUpView() {
        contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
    }
}
