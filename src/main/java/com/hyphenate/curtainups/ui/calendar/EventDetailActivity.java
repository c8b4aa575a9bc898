/*
 * Shows one calendar event loaded from the server by the id in the launching intent, and lets the
 * user answer it, comment on it or report it; the owner can also delete it or ring a bell notice
 * to its members. onCreate requests the event, and the success callback copies its fields, gathers
 * the going, not-going and unread lists into participants, sets isPrivate and the comment list,
 * then calls initElement, which fills the views and wires the buttons. Most methods read fields
 * set in that callback, so they only behave as intended after it has run. Posting a comment or
 * ringing the bell goes through sendNotice, which sends either one group chat message or one
 * direct message to each other participant. Answering, deleting, commenting and ringing the bell
 * all finish the activity once the step succeeds.
 */
package com.hyphenate.curtainups.ui.calendar;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.curtainups.DemoHelper;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.adapter.CommentsAdapter;
import com.hyphenate.curtainups.adapter.EventDetailUsersAdapter;
import com.hyphenate.curtainups.constant.CommonMethod;
import com.hyphenate.curtainups.ui.MemberList;
import com.hyphenate.curtainups.ui.ReportActivity;
import com.hyphenate.curtainups.ui.ToChatUserProfile;
import com.hyphenate.curtainups.ui.calendar.entity.EventNotice;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.URL;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends AppCompatActivity implements IAvatarClick {

    /**
     * Set to true in publicEvents when the user taps either the going or the not-going button.
     */
    private boolean updated = false;
    /**
     * True when the event JSON's calendarType is "private". For private events, comment labels
     * become note labels, and the report button, the member lists and the owner's bell are hidden.
     * It is set in the fetch callback before setCommentList and initElement read it.
     */
    private boolean isPrivate = false;
    /**
     * Event parsed from the server response. It stays null until the fetch callback runs, and
     * sendNotice reads the title, date, times and group id from it.
     */
    EventNotice.EventsBean eventsBean;
    private ImageView ivImages;

    private CardView card;

    RecyclerView mGoingRecyclerView;
    RecyclerView mNotGoingRecyclerView;
    RecyclerView mUnreadRecyclerView;
    RecyclerView commentsRecyclerView;
    /**
     * Usernames from the going, notgoing and unread arrays, appended in that order by the fetch
     * callback. isShowAction uses it for its membership check, initElement uses it for bell
     * visibility, and sendNotice uses it as the recipient list for direct messages.
     */
    JSONArray participants = new JSONArray();
    /**
     * The current user's answer. The three arrays are scanned as going, notgoing, unread, so the
     * last array containing the user decides. A user found in none of them keeps the initial
     * "going".
     */
    String currentUserStatus = "going";
    /**
     * Copies of the event's fields taken from eventsBean in the fetch callback. initElement,
     * isShowAction and the click handlers read them, so they are null before that callback.
     */
    private String event_id,
            calendarType,
            owner,
            date,
            startTime,
            endTime,
            eventTitle,
            description,
            eventType,
            timeSensibility;
    private Button going_btn, not_going_btn;
    private ImageView IvBell;
    /**
     * Image paths from the event's "images" array, or empty when the key is absent. setImages
     * turns each path into a full address using the server root.
     */
    JSONArray images = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_detail);

        // Keeps the soft keyboard from opening with the screen. The only text field is inside the
        // comment dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mGoingRecyclerView = findViewById(R.id.rc_going);
        // Each of the three member rows (going, not going, unread) scrolls horizontally.
        mGoingRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mNotGoingRecyclerView = findViewById(R.id.rc_not_going);
        mNotGoingRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mUnreadRecyclerView = findViewById(R.id.rc_unread);
        mUnreadRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The report button passes event_id, which is still null if the button is tapped before
        // the event has loaded.
        findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportEvent();
            }
        });

        going_btn = findViewById(R.id.going_btn);
        not_going_btn = findViewById(R.id.not_going_btn);
        IvBell = findViewById(R.id.iv_bell);
        Toolbar toolbar = findViewById(R.id.event_detail_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.event_details);

        ivImages = findViewById(R.id.iv_images);

        // The detail container stays hidden until initElement has filled it, so views are never
        // shown with half their data while loading.
        findViewById(R.id.ll_event_detail).setVisibility(View.GONE);

        // Without an "eventId" extra, no request is made and the detail area stays hidden.
        if(getIntent().hasExtra("eventId")) {

            final String eventId = getIntent().getStringExtra("eventId");
            // The event is fetched by GET with its id as a query parameter. The empty JSONObject
            // is the request body.
            final String eventUrl = URL.getUrlWithRoot("event") + "?eventId=" + eventId;
            CuHttp http = new CuHttp(this);
            http.HttpRequest(Request.Method.GET, new JSONObject(), eventUrl, new ActionCallback<JSONObject>() {
                @Override
                public void ok(JSONObject outcome) {
                    // Hides the loading spinner as soon as a response arrives.
                    findViewById(R.id.pb_loading).setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Gson maps the whole response onto EventNotice for the scalar fields. The
                    // member arrays, images, comments and calendar type are read separately from
                    // the raw JSON below.
                    EventNotice eventNotice = gson.fromJson(outcome.toString(), EventNotice.class);
                    eventsBean = eventNotice.getEvents();

                    // A response with no events object is treated as a deleted event. A toast is
                    // shown and the screen closes before any field is used.
                    if(eventsBean == null) {
                        Toast.makeText(EventDetailActivity.this, getString(R.string.event_delete), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    calendarType = eventsBean.getCalendarType();
                    date = eventsBean.getDate();
                    owner = eventsBean.getOwner();
                    startTime = eventsBean.getStartTime();
                    endTime = eventsBean.getEndTime();
                    eventTitle = eventsBean.getEventTitle();
                    description = eventsBean.getDescription();
                    eventType = eventsBean.getEventType();
                    timeSensibility = eventsBean.getTimeSensibility();
                    event_id = eventsBean.get_id();
                    try {
                        // getJSONObject throws if "events" is missing, which jumps to the catch.
                        // initElement still runs afterwards with the fields copied from the bean.
                        JSONObject eventJson = outcome.getJSONObject("events");
                        if(eventJson.has("images")) images = eventJson.getJSONArray("images");
                        if (eventJson.has("going")) {
                            final JSONArray going = eventJson.getJSONArray("going");
                            for (int i = 0; i < going.length(); i++) {
                                // Each entry is compared by its string form with the logged-in
                                // chat user.
                                if (going.get(i).toString().equals(EMClient.getInstance().getCurrentUser()))
                                    currentUserStatus = "going";
                                participants.put(going.get(i));
                            }
                            final TextView tvGoingNumber = findViewById(R.id.tv_going_number);
                            // With three names in the array, the label becomes "3" followed by the
                            // people and going strings and three trailing spaces.
                            tvGoingNumber.setText(going.length() + getString(R.string.people) + getString(R.string.going) + "   ");
                            // Tapping the count opens MemberList with the whole array as a JSON
                            // string, using the count label as the screen title.
                            tvGoingNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(EventDetailActivity.this, MemberList.class);
                                    intent.putExtra("members",going.toString());
                                    intent.putExtra("title", tvGoingNumber.getText());
                                    startActivity(intent);
                                }
                            });

                            // The adapter receives this activity twice, as its context and as its
                            // IAvatarClick listener, so avatar taps reach onAvatarClick.
                            mGoingRecyclerView.setAdapter(new EventDetailUsersAdapter(EventDetailActivity.this, EventDetailActivity.this, going));
                        }
                        final TextView tvNotGoingNumber = findViewById(R.id.tv_not_going_number);
                        // Preset to zero so the label still reads 0 when the event has no notgoing
                        // array. The going label gets no such preset.
                        tvNotGoingNumber.setText("0" + getString(R.string.people) + getString(R.string.not_going) + "   ");
                        if (eventJson.has("notgoing")) {
                            final JSONArray not_going = eventJson.getJSONArray("notgoing");
                            for (int i = 0; i < not_going.length(); i++) {
                                if (not_going.get(i).toString().equals(EMClient.getInstance().getCurrentUser()))
                                    currentUserStatus = "notgoing";
                                participants.put(not_going.get(i));
                            }
                            tvNotGoingNumber.setText(not_going.length() + getString(R.string.people) + getString(R.string.not_going) + "   ");
                            tvNotGoingNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(EventDetailActivity.this, MemberList.class);
                                    intent.putExtra("members",not_going.toString());
                                    intent.putExtra("title", tvNotGoingNumber.getText());
                                    startActivity(intent);
                                }
                            });
                            mNotGoingRecyclerView.setAdapter(new EventDetailUsersAdapter(EventDetailActivity.this, EventDetailActivity.this, not_going));
                        }

                        final TextView tvUnreadNumber = findViewById(R.id.tv_unread_number);
                        // Same zero preset as the not-going label, replaced below when an unread
                        // array exists.
                        tvUnreadNumber.setText("0" + getString(R.string.people) + getString(R.string.unread) + "   ");
                        if (eventJson.has("unread")) {
                            final JSONArray unread = eventJson.getJSONArray("unread");
                            for (int i = 0; i < unread.length(); i++) {
                                if (unread.get(i).toString().equals(EMClient.getInstance().getCurrentUser()))
                                    currentUserStatus = "unread";
                                participants.put(unread.get(i));
                            }
                            tvUnreadNumber.setText(unread.length() + getString(R.string.people) + getString(R.string.unread) + "   ");
                            tvUnreadNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(EventDetailActivity.this, MemberList.class);
                                    intent.putExtra("members",unread.toString());
                                    intent.putExtra("title", tvUnreadNumber.getText());
                                    startActivity(intent);
                                }
                            });
                            mUnreadRecyclerView.setAdapter(new EventDetailUsersAdapter(EventDetailActivity.this, EventDetailActivity.this, unread));
                        }
                        if (eventJson.has("calendarType")) {
                            // isPrivate is set here, before setCommentList, so the comment section
                            // picks note or comment wording correctly.
                            isPrivate = eventJson.getString("calendarType").equals("private");
                        }

                        // optJSONArray returns null when "comments" is absent or not an array. In
                        // that case setCommentList only sets the heading.
                        setCommentList(eventJson.optJSONArray("comments"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even after a JSONException, so the view is still filled from the fields
                    // copied from the bean.
                    initElement();
                }
            });
        }
    }

    private void reportEvent() {
        // Opens the report screen for the event shown here.
        startActivity(new Intent(this, ReportActivity.class).putExtra("eventId",event_id));
    }

    /**
     * Fills the comment heading and, when comments exist, the comment list; it is called once from
     * the fetch callback.
     */
    private void setCommentList(JSONArray comments) {

        ((TextView)findViewById(R.id.comment_text)).setText(isPrivate ? getString(R.string.note) : getString(R.string.comment));

        if(comments == null) return;

        ((TextView)findViewById(R.id.comment_text)).setText(isPrivate ? getString(R.string.note) : getString(R.string.comment) + "( " + comments.length() + " )");

        commentsRecyclerView = findViewById(R.id.rv_comment);
        commentsRecyclerView.setHasFixedSize(true);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        Gson gson = new Gson();
        // Gson turns the JSON array into Comment objects. The adapter gets this activity both as
        // context and as avatar listener, so tapping a commenter opens their profile.
        Comment[] listData = gson.fromJson(comments.toString(), Comment[].class);
        CommentsAdapter mCommentsAdapter = new CommentsAdapter(listData, this, this);
        commentsRecyclerView.setAdapter(mCommentsAdapter);
    }

    /**
     * Shows a thumbnail of the first image with a "+N" badge, or hides the image frame when there
     * are none.
     */
    public void setImages() {
        // With no images, the whole image frame is hidden and no click handler is attached.
        if(images.length() == 0) {
            findViewById(R.id.fl_images).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.fl_images).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_images)).setText("+" + images.length());
        try {
            // Picasso loads the image asynchronously into ivImages using the full address built
            // from the stored path.
            Picasso.get().load(URL.getUrlWithRootNoSlash(images.get(0).toString())).into(ivImages);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ivImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address list is built when the thumbnail is tapped. An entry that cannot be
                // read is skipped and the others are still passed on.
                ArrayList<String> list = new ArrayList<>();
                if(images != null) {
                    for(int i = 0, len = images.length(); i < len; i++) {
                        try {
                            list.add(URL.getUrlWithRootNoSlash(images.get(i).toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent intent = new Intent();
                intent.setClass(EventDetailActivity.this, GalleryActivity.class);
                // GalleryActivity receives full image addresses, not the raw paths stored in
                // images.
                intent.putStringArrayListExtra("images", list);
                startActivity(intent);
            }
        });
    }

    /**
     * Labels the add button and attaches the dialog that collects a comment; initElement calls it
     * after isPrivate is known.
     */
    private void setComment() {

        ((TextView)findViewById(R.id.btn_add_comment)).setText(getString(isPrivate ? R.string.add_note : R.string.add_comment));

        findViewById(R.id.lin_add_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EventDetailActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(isPrivate ? R.string.add_note : R.string.add_comment));
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent because the dialog supplies the container via
                // setView.
                View layout = inflater.inflate(R.layout.view_post_comment,null);
                final EditText et_comment = layout.findViewById(R.id.et_comment);
                builder.setView(layout);
                builder.setPositiveButton(getString(R.string.ok),  new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The text is passed on unchanged; postComment ignores an empty one.
                        postComment(et_comment.getText().toString());
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    private void postComment(String comment) {

        // Only a completely empty string is dropped. Text made only of spaces is still posted.
        if (comment.isEmpty()) return;

        JSONObject obj = new JSONObject();
        try {
            obj.put("eventId", event_id);
            obj.put("comment",comment);
            // The comment is attributed to the logged-in chat user.
            obj.put("username", EMClient.getInstance().getCurrentUser());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CuHttp http = new CuHttp(this);
        // Only a success callback is given here. On success the user sees a toast, the other
        // members are notified with the new-comment tip, and the screen closes. The ProgressDialog
        // is handed to CuHttp along with the request.
        http.HttpRequest(Request.Method.POST, obj, URL.getUrlWithRoot("eventComment"), new ActionCallback<JSONObject>() {
            @Override
            public void ok(JSONObject outcome) {
                Toast.makeText(EventDetailActivity.this, getString(R.string.succeed), Toast.LENGTH_SHORT).show();
                // sendNotice does not finish the activity when isBell is false, so postComment
                // finishes it on the next line.
                sendNotice(false, getString(R.string.new_comment));
                finish();
            }
        }, new ProgressDialog(EventDetailActivity.this, R.style.AppCompatAlertDialogStyle));
    }

    /**
     * Formats the event time and sends the notice. isBell chooses the push text and whether this
     * method finishes the activity; cuTip goes into each message's cu_tip attribute.
     */
    private void sendNotice(Boolean isBell, String cuTip) {

        String title = eventsBean.getEventTitle();
        String time = "";
        // The stored date is parsed as yyyy-MM-dd and reformatted with the weekday name appended,
        // using the default locale.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd EEEE");
        try {
            // time first holds the date line alone, so if parsing the start or end time fails
            // afterwards, the message still carries the date. If the date itself fails to parse,
            // time stays empty.
            time = targetFormat.format(originalFormat.parse(eventsBean.getDate()));
            // A start time such as "09:30" splits into "09" and "30", which become 9 and 30 for
            // timeConvert.
            String[] startParts = eventsBean.getStartTime().split(":");
            String tempStartTime = CommonMethod.timeConvert(Integer.valueOf(startParts[0]), Integer.valueOf(startParts[1]));

            String[] endParts = eventsBean.getEndTime().split(":");
            String tempEndTime = CommonMethod.timeConvert(Integer.valueOf(endParts[0]), Integer.valueOf(endParts[1]));

            // The final text is the date line, a newline, then the start and end times joined by "
            // - ".
            time = targetFormat.format(originalFormat.parse(eventsBean.getDate())) + " \n" + tempStartTime + " - " + tempEndTime;
        } catch (Exception e) {

        }

        // A group event sends one group message. Otherwise each user in participants gets a direct
        // message, except the current user.
        if(!TextUtils.isEmpty(eventsBean.getGroupId())) {
            // For a group event, the group id is the recipient and a single group chat message is
            // sent.
            sendMessage(title, eventsBean.getGroupId(), event_id, EMMessage.ChatType.GroupChat, isBell, cuTip, time);
        } else {
            for (int i = 0; i < participants.length(); i++) {
                try {
                    // The sender's own name is skipped, so only other participants get a direct
                    // message.
                    if (participants.get(i).toString().equals(EMClient.getInstance().getCurrentUser()))
                        continue;
                    sendMessage(title, participants.get(i).toString(), event_id, EMMessage.ChatType.Chat, isBell, cuTip, time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the bell path shows a toast and finishes here. The comment path finishes in
        // postComment.
        if(isBell) {
            Toast.makeText(EventDetailActivity.this, R.string.succeed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Builds and sends one text message whose body is the event title, addressed to a username or
     * a group id depending on type.
     */
    void sendMessage(String title, String user, String event_id, EMMessage.ChatType type, Boolean isBell, String cu_tip, String time) {
        EMMessage message = EMMessage.createTxtSendMessage(title, user);
        // The event id, bell flag, tip text and formatted time travel as message attributes
        // alongside the title body.
        message.setAttribute("eventId", event_id);
        message.setAttribute("isBell",isBell.booleanValue());
        message.setAttribute("cu_tip", cu_tip);
        message.setAttribute("time",time);
        message.setChatType(type);
        try {
            JSONObject extObject = new JSONObject();
            // The push extension stored under em_apns_ext sets the push name, a push channel id, a
            // badge class and the push content text.
            extObject.put("em_push_name", getString(R.string.app_name));
            extObject.put("em_oppo_push_channel_id", "curtainups");
            extObject.put("em_huawei_push_badge_class", "com.hyphenate.curtainups.ui.SplashActivity");
            // Bell pushes read as the sender's nick, the first bell string, the event title, then
            // the second bell string. Comment pushes read as the first comment string, the title,
            // the second comment string, then the sender's nick.
            if(isBell)
                extObject.put("em_push_content", EaseUserUtils.getUserInfo(EMClient.getInstance().getCurrentUser()).getNick() + getString(R.string.message_new_bell_1) + eventTitle + getString(R.string.message_new_bell_2));
            else
                extObject.put("em_push_content", getString(R.string.message_new_comment_1) + eventTitle + getString(R.string.message_new_comment_2) + EaseUserUtils.getUserInfo(EMClient.getInstance().getCurrentUser()).getNick());
            message.setAttribute("em_apns_ext", extObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is handed to the chat manager without a send callback, so no success or
        // failure is reported here.
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * True only for a public event whose owner is not the current user and whose participants
     * include the current user. For example, if the owner is a and the current user b is in the
     * unread array of a public event, it returns true.
     */
    private boolean isShowAction(){

        if (!calendarType.equals("public")) return false;

        if (owner.equals(EMClient.getInstance().getCurrentUser())) return false;

        try {
            for (int i = 0; i < participants.length(); i++)
                if (participants.getString(i).equals(EMClient.getInstance().getCurrentUser()))
                    return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Styles the type label for six known types, or hides it when the type is empty.
     */
    public void setEventTypeStyle(Context context, TextView tv_eventType) {
        if (eventType.isEmpty()) {
            tv_eventType.setVisibility(View.GONE);
            return;
        }

        // Matching ignores case. Each known type picks a drawable, a text color and its index 0 to
        // 5 in event_type_6, so that array's order must follow this chain. Any other type leaves
        // the label with its default look.
        if (eventType.equalsIgnoreCase("Work")) {
            tv_eventType.setBackground(context.getDrawable(R.drawable.rounded_event_one));
            tv_eventType.setTextColor(context.getColor(R.color.primary));
            tv_eventType.setText(context.getResources().getStringArray(R.array.event_type_6)[0]);
        } else if (eventType.equalsIgnoreCase("None-Work")) {
            tv_eventType.setBackground(context.getDrawable(R.drawable.rounded_event_two));
            tv_eventType.setTextColor(context.getColor(R.color.text_green));
            tv_eventType.setText(context.getResources().getStringArray(R.array.event_type_6)[1]);
        } else if (eventType.equalsIgnoreCase("Out of Town")) {
            tv_eventType.setBackground(context.getDrawable(R.drawable.rounded_event_three));
            tv_eventType.setTextColor(context.getColor(R.color.text_pur));
            tv_eventType.setText(context.getResources().getStringArray(R.array.event_type_6)[2]);
        } else if (eventType.equalsIgnoreCase("call allowed")) {
            tv_eventType.setBackground(context.getDrawable(R.drawable.rounded_event_four));
            tv_eventType.setTextColor(context.getColor(R.color.primary));
            tv_eventType.setText(context.getResources().getStringArray(R.array.event_type_6)[3]);
        } else if (eventType.equalsIgnoreCase("text allowed")) {
            tv_eventType.setBackground(context.getDrawable(R.drawable.rounded_event_five));
            tv_eventType.setTextColor(context.getColor(R.color.text_green));
            tv_eventType.setText(context.getResources().getStringArray(R.array.event_type_6)[4]);
        } else if (eventType.equalsIgnoreCase("do not disturb")) {
            tv_eventType.setBackground(context.getDrawable(R.drawable.rounded_event_six));
            tv_eventType.setTextColor(context.getColor(R.color.reject));
            tv_eventType.setText(context.getResources().getStringArray(R.array.event_type_6)[5]);
        }
    }

    /**
     * Fills every detail view from the copied fields and sets visibility by ownership, privacy and
     * membership. It must run after the fetch callback has set those fields.
     */
    public void initElement() {

        TextView tv_date = findViewById(R.id.event_date);
        TextView tv_from = findViewById(R.id.event_from);
        TextView tv_title = findViewById(R.id.event_title);
        ExpandableTextView tv_description = findViewById(R.id.expand_text_view);
        TextView tv_eventType = findViewById(R.id.event_type);
        TextView tv_timeSensibility = findViewById(R.id.event_time_sensibility);
        card = findViewById(R.id.cardview);

        // The date is shown as the raw string from the server.
        tv_date.setText(date);

        // An empty start time hides the time row. INVISIBLE keeps the row's space in the layout.
        if (startTime.isEmpty()) {
            findViewById(R.id.lin_time).setVisibility(View.INVISIBLE);
        } else {
            String[] start = startTime.split(":");
            String[] end = endTime.split(":");

            // Both ends go through timeConvert, so "18:05" is passed as 18 and 5.
            tv_from.setText(CommonMethod.timeConvert(Integer.valueOf(start[0]), Integer.valueOf(start[1]))
                    + " - " + CommonMethod.timeConvert(Integer.valueOf(end[0]), Integer.valueOf(end[1])));
        }

        tv_title.setText(eventTitle);

        tv_description.setText(description);

        setEventTypeStyle(this, tv_eventType);

        tv_timeSensibility.setText(timeSensibility);

        // Report is hidden for private events. It is hidden again below when the current user owns
        // the event.
        findViewById(R.id.report).setVisibility(isPrivate ? View.GONE : View.VISIBLE);

        // The owner gets delete and, for non-private events, the bell. Everyone else gets no bell.
        if (owner.equals(EMClient.getInstance().getCurrentUser())) {
            findViewById(R.id.report).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
            IvBell.setVisibility(isPrivate ? View.INVISIBLE : View.VISIBLE);
            IvBell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bell sends the notice with an empty tip, and sendNotice then finishes
                    // the activity.
                    sendNotice(true, "");
                }
            });
            findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation first. On confirm, it POSTs the event id with delete
                    // "true" to the event endpoint, and on success returns RESULT_OK to the caller
                    // and closes.
                    final EaseAlertDialog alertDialog = new EaseAlertDialog(EventDetailActivity.this, null,
                            getString(R.string.delete_event), null, new EaseAlertDialog.AlertDialogUser() {
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if (confirmed) {
                                String url = URL.getUrlWithRoot("event");
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("eventId", event_id);
                                    data.put("delete", "true");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                CuHttp http = new CuHttp(EventDetailActivity.this);
                                http.HttpRequest(Request.Method.POST, data, url, new ActionCallback<JSONObject>() {
                                    @Override
                                    public void ok(JSONObject outcome) {
                                        Toast.makeText(getApplicationContext(), R.string.succeed, Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK, new Intent());
                                        finish();
                                    }
                                });
                            }
                        }
                    }, true);
                    alertDialog.show();
                }
            });
        } else {
            IvBell.setVisibility(View.INVISIBLE);
        }

        // With at most one participant there is no one else to notify, so GONE overrides the
        // visibility set above.
        if (participants.length() <= 1) IvBell.setVisibility(View.GONE);

        // Only public events show the owner and get listeners on the answer buttons.
        if (calendarType.equals("public")) publicEvents();

        // The answer row is shown only when isShowAction holds; it is evaluated again below with
        // the same result.
        findViewById(R.id.lin_event_action).setVisibility(isShowAction() ? View.VISIBLE : View.GONE);

        if (isShowAction()) {
            // The current answer gets a check mark and loses its listener, so tapping it again
            // does nothing while the other button can still change the answer. This has to come
            // after publicEvents, which attaches those listeners.
            if (currentUserStatus.equals("going")) {
                going_btn.setText("✓ " + going_btn.getText());
                going_btn.setOnClickListener(null);
            }
            if (currentUserStatus.equals("notgoing")) {
                not_going_btn.setText("✓ " + not_going_btn.getText());
                not_going_btn.setOnClickListener(null);
            }
        }

        // Member lists are hidden for private events.
        findViewById(R.id.lin_event_members).setVisibility(isPrivate ? View.GONE : View.VISIBLE);

        // Reveals the container now that all views are filled.
        findViewById(R.id.ll_event_detail).setVisibility(View.VISIBLE);

        // The comment button and the image preview are set up last.
        setComment();
        setImages();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow reports RESULT_OK before going back.
        setResult(RESULT_OK, new Intent());
        onBackPressed();
        return true;
    }

    /**
     * Shows the owner's nick and avatar and attaches the going and not-going handlers; initElement
     * calls it only for public events.
     */
    public void publicEvents() {
        TextView eventOwner = findViewById(R.id.event_owner);
        TextView eventOwnerText = findViewById(R.id.event_owner_text);
        eventOwnerText.setText(R.string.owner);
        EaseUserUtils.setUserNick(owner, eventOwner);
        EaseUserUtils.setUserAvatar(owner, findViewById(R.id.owner_avatar));
        findViewById(R.id.owner_avatar).setVisibility(View.VISIBLE);
        eventOwnerText.setVisibility(View.VISIBLE);
        eventOwner.setVisibility(View.VISIBLE);
        going_btn.setOnClickListener(v -> {
            updated = true;
            updateEventStatus(event_id, "going");
        });
        not_going_btn.setOnClickListener(v -> {
            updated = true;
            updateEventStatus(event_id, "notgoing");
        });
    }

    /**
     * Sends the current user's answer for the event. On a response, CuHttp.showSAP receives the
     * result, RESULT_OK is set and the screen closes; the ProgressDialog is handed to CuHttp.
     */
    private void updateEventStatus(String eventId, String status) {
        JSONObject data = new JSONObject();
        try {
            data.put("eventId", eventId);
            data.put("status", status);
            data.put("guest", EMClient.getInstance().getCurrentUser());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CuHttp http = new CuHttp(EventDetailActivity.this);
        http.HttpRequest(Request.Method.POST, data, "eventStatus", result -> {
            CuHttp.showSAP(result, EventDetailActivity.this);
            setResult(RESULT_OK, new Intent());
            finish();
        }, new ProgressDialog(EventDetailActivity.this, R.style.AppCompatAlertDialogStyle));
    }

    @Override
    public void onAvatarClick(String username) {
        // Tapping your own avatar does nothing. Any other user opens their profile screen.
        if (username.equals(DemoHelper.getInstance().getCurrentUsernName())) return;
        Intent intent = new Intent(EventDetailActivity.this, ToChatUserProfile.class);
        intent.putExtra("username", username);
        startActivity(intent);
    }
}
