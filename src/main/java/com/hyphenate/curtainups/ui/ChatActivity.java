/*
 * Builds the conversation from the intent extras, with the group name or the user's nick as the
 * title. The message list is reloaded by refresh() on resume, after each send and on every
 * incoming message; the listener is only registered between onResume and onPause. MessageAdapter
 * picks an event card or a text row for each message by its "eventId" attribute, and event cards
 * open the event's detail screen.
 */
package com.hyphenate.curtainups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.calendar.EventDetailActivity;
import com.hyphenate.curtainups.ui.calendar.NewEventActivity;
import com.hyphenate.curtainups.ui.calendar.ToChatActivityEventList;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowEvent;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation, with a user ("userId" = user name) or a group ("userId" = group id, "chatType" 2):
 * its messages (event messages as event cards that open the event), a send box, the partner's or
 * group's calendar and, in a group, a button that creates a group event.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Any "chatType" other than 2, or none, opens a one-to-one chat.
     */
    private static final int CHATTYPE_SINGLE = 1;
    private static final int CHATTYPE_GROUP = 2;

    private String toChatId;
    private boolean isGroup;
    private EMConversation conversation;
    private List<EMMessage> messages = new ArrayList<>();
    private ListView listView;
    private BaseAdapter adapter;

    /**
     * Any received message, even from another conversation, triggers a full reload; it runs on the
     * UI thread because it touches the list.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            runOnUiThread(() -> refresh());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatId = getIntent().getStringExtra("userId");
        isGroup = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE) == CHATTYPE_GROUP;
        // The last argument asks for the conversation to be created when none exists yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatId,
                isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);

        TextView title = findViewById(R.id.tv_title);
        if (isGroup) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatId);
            // A group missing from the local group list shows its id as the title.
            title.setText(group != null ? group.getGroupName() : toChatId);
        } else {
            EaseUserUtils.setUserNick(toChatId, title);
        }

        // isGroup tells the calendar screen whether toChatId is a user name or a group id.
        findViewById(R.id.btn_calendar).setOnClickListener(v -> startActivity(
                new Intent(this, ToChatActivityEventList.class)
                        .putExtra("toChatUsername", toChatId)
                        .putExtra("isGroup", isGroup)));
        View addEvent = findViewById(R.id.btn_add_event);
        // Group events can only be created from a group chat.
        addEvent.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        addEvent.setOnClickListener(v -> startActivity(
                new Intent(this, NewEventActivity.class)
                        .putExtra("isPublic", true)
                        .putExtra("groupId", toChatId)));

        EditText input = findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            String text = input.getText().toString();
            // Only exactly empty text is skipped; whitespace-only text is still sent.
            if (text.isEmpty()) {
                return;
            }
            EMMessage message = EMMessage.createTxtSendMessage(text, toChatId);
            // The default chat type addresses a single user, so a group message must be retyped or
            // it would go to a user named by the group id.
            if (isGroup) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            EMClient.getInstance().chatManager().sendMessage(message);
            input.setText("");
            // Reloads at once so the sent message shows without waiting for a callback.
            refresh();
        });

        listView = findViewById(R.id.list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Also picks up messages that arrived while the screen was paused and the listener was
        // off.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /** Reloads the conversation's messages, marks them read and scrolls to the newest. */
    private void refresh() {
        // Replaces the list the adapter reads, so notifyDataSetChanged picks up the new messages.
        messages = conversation.getAllMessages();
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
        // Jumps to the last row: with 12 messages that is position 11.
        listView.setSelection(messages.size() - 1);
    }

    private static boolean isEvent(EMMessage message) {
        // A missing attribute falls back to "", which counts as a plain message.
        return !TextUtils.isEmpty(message.getStringAttribute("eventId", ""));
    }

    /** Rows are chat row views bound to their message at construction, so they are not reused. */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            if (!isEvent(message)) {
                return new EaseChatRowText(ChatActivity.this, message, position, this);
            }
            View row = new EaseChatRowEvent(ChatActivity.this, message, position, this);
            // The card opens the event named by its message's "eventId".
            row.setOnClickListener(v -> startActivity(new Intent(ChatActivity.this, EventDetailActivity.class)
                    .putExtra("eventId", message.getStringAttribute("eventId", ""))));
            return row;
        }
    }
}
