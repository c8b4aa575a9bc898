/*
 * Base RecyclerView adapter for a list of calendar events. It inflates the event row and offers
 * protected helpers that a subclass's bind step calls in turn: clock marker, section header, time
 * range, type tag, guest-status colour with reply buttons, and the expandable image area. The
 * events list is swapped in by setItems and read by getItemCount, by setHeaderView, which compares
 * each row with the one before it, and by the holder's click handler. The reply buttons post the
 * chosen status to the server, and on success they call setBottomBtn again so the row redraws with
 * the new choice. Its own onBindViewHolder binds nothing.
 */
package com.hyphenate.curtainups.adapter;

import com.android.volley.Request;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.constant.CommonMethod;
import com.hyphenate.curtainups.ui.calendar.EventDetailActivity;
import com.hyphenate.curtainups.ui.calendar.GalleryActivity;
import com.hyphenate.curtainups.ui.calendar.entity.EventList.EventsBean;
import com.hyphenate.easeui.utils.ActionCallback;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.URL;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventHolder> {
    protected List<EventsBean> events;
    /**
     * Parses a date string followed directly by an "HH:mm" time with no separator, so getDate() +
     * getStartTime() can be parsed as one value, e.g. the date immediately followed by "09:30".
     */
    protected SimpleDateFormat inputParser;
    /**
     * Keeps only the day part, so an event's date and today's date can be compared by formatting
     * both and comparing the strings.
     */
    protected SimpleDateFormat formatter;
    protected Activity context;


    /**
     * Starts with an empty list, so getItemCount returns 0 until setItems is called.
     */
    public EventAdapter(Activity context) {
        this.context = context;
        inputParser = new SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.getDefault());
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        events = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches rows itself.
        return new EventHolder(context, LayoutInflater.from(viewGroup.getContext())
                                                       .inflate(R.layout.event_layout, viewGroup, false));
    }


    /**
     * An empty start time hides both the clock icon and its line. For an event dated today, the
     * time view is shown, the line is always visible, and the icon is visible only while now is
     * after the start and before the end. On any other day the whole time view is hidden. A
     * ParseException is only logged, so any visibility already set stays as it was.
     */
    protected void setLeftClockIcon(EventHolder eventHolder, EventsBean event) {
        try {
            if (event.getStartTime().equals("")) {
                eventHolder.getTimeView().findViewById(R.id.clock_line)
                           .setVisibility(View.INVISIBLE);
                eventHolder.getTimeView().findViewById(R.id.timeIcon).setVisibility(View.INVISIBLE);
            } else if (formatter.format(formatter.parse(event.getDate()))
                                .equals(formatter.format(new Date()))) {
                eventHolder.getTimeView().setVisibility(View.VISIBLE);
                if (inputParser.parse(event.getDate() + event.getStartTime()).before(new Date())
                        && inputParser.parse(event.getDate() + event.getEndTime())
                                      .after(new Date())) {
                    eventHolder.getTimeView().findViewById(R.id.timeIcon).setVisibility(View.VISIBLE);
                    eventHolder.getTimeView().findViewById(R.id.clock_line).setVisibility(View.VISIBLE);
                } else {
                    eventHolder.getTimeView().findViewById(R.id.timeIcon).setVisibility(View.INVISIBLE);
                    eventHolder.getTimeView().findViewById(R.id.clock_line).setVisibility(View.VISIBLE);
                }
            } else {
                eventHolder.getTimeView().setVisibility(View.INVISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A header is shown on the first row and wherever the start-time length differs from the
     * previous row's, which splits timeless rows ("" has length 0) from timed ones. For example,
     * start times "", "", "09:00", "10:00" give headers on rows 0 and 2 only, so the headers group
     * correctly only when timeless events sit next to each other in the list.
     */
    protected void setHeaderView(EventHolder eventHolder, int position, EventsBean event) {
        // Holders are recycled, so the header is reset to GONE first; otherwise a header shown for
        // an earlier row would stay visible.
        eventHolder.getHeaderView().setVisibility(View.GONE);
        if (position == 0 || event.getStartTime()
                                   .length() != events.get(position - 1).getStartTime()
                                                      .length()) {
            eventHolder.getHeaderView().setVisibility(View.VISIBLE);
            if (event.getStartTime().equals("")) {
                // In the subclass's bind step this runs after setLeftClockIcon, so timeless rows
                // end up with the time view hidden whatever that method set.
                eventHolder.getTimeView().setVisibility(View.INVISIBLE);
                // Private calendars get the Note label and any other calendar type gets the notice
                // label; timed rows below use the same split.
                if (event.getCalendarType().equals("private"))
                    ((TextView) eventHolder.getHeaderView().findViewById(R.id.headerText)).setText(
                            context.getString(R.string.Note));
                else
                    ((TextView) eventHolder.getHeaderView().findViewById(R.id.headerText)).setText(
                            context.getString(R.string.notice));

                eventHolder.getHeaderView().findViewById(R.id.headerImage)
                           .setBackground(context.getDrawable(R.drawable.note_icon));
            } else {
                if (event.getCalendarType().equals("private"))
                    ((TextView) eventHolder.getHeaderView().findViewById(R.id.headerText)).setText(
                            context.getString(R.string.Plan));
                else
                    ((TextView) eventHolder.getHeaderView().findViewById(R.id.headerText)).setText(
                            context.getString(R.string.shijian));
                eventHolder.getHeaderView().findViewById(R.id.headerImage)
                           .setBackground(context.getDrawable(R.drawable.invite_icon));
            }
        }
    }

    /**
     * Splits each "HH:mm" time on the colon and passes hour and minute to
     * CommonMethod.timeConvert, joining the two results with "-". For example, "09:30" and "17:00"
     * give timeConvert(9,30) + "-" + timeConvert(17,0). A part that is not a number makes
     * Integer.valueOf throw NumberFormatException, and a time with no colon makes start[1] or
     * end[1] throw.
     */
    protected String getTimeStr(EventsBean event) {
        if (event.getStartTime().isEmpty()) {
            return "";
        }
        String[] start = event.getStartTime().split(":");
        String[] end = event.getEndTime().split(":");

        String from = CommonMethod.timeConvert(Integer.valueOf(start[0]), Integer.valueOf(start[1]));
        String endTo = CommonMethod.timeConvert(Integer.valueOf(end[0]), Integer.valueOf(end[1]));

        return from + "-" + endTo;
    }


    protected void setExpandedView(final EventHolder holder, final EventsBean event) {
        // The transition has to begin before the visibility changes below, so the card animates
        // from its old layout to its new one.
        TransitionManager.beginDelayedTransition(holder.card, new AutoTransition());
        // With no images, the frame is hidden and its listener removed, so a recycled holder
        // neither shows nor opens another event's gallery.
        if (event.getImages() == null || event.getImages().length == 0) {
            holder.getIvEventImage().setVisibility(View.GONE);
            holder.getIvEventImage().setOnClickListener(null);
        } else {
            // Even when there are images, the frame only shows while the event is expanded.
            holder.getIvEventImage().setVisibility(event.isExpanded() ? View.VISIBLE : View.GONE);
            // A tap builds the full URL of every image and opens GalleryActivity with them as the
            // "images" extra.
            holder.getIvEventImage().setOnClickListener(v -> {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < event.getImages().length; i++) {
                    list.add(URL.getUrlWithRootNoSlash(event.getImages()[i]));
                }
                Intent intent = new Intent();
                intent.setClass(context, GalleryActivity.class);
                intent.putStringArrayListExtra("images", list);
                context.startActivity(intent);
            });
            // Only the first image is loaded as a preview; tv_images shows the total count, e.g. 3
            // images give "+3".
            Picasso.get().load(URL.getUrlWithRootNoSlash(event.getImages()[0]))
                   .into(((ImageView) holder.itemView.findViewById(R.id.iv_event_image)));
            ((TextView) holder.itemView.findViewById(R.id.tv_images)).setText(
                    "+" + event.getImages().length);
        }
        // Expanded rows show the bottom area and hide the expand button; collapsed rows show the
        // reverse.
        holder.getExpandBottom().setVisibility(event.isExpanded() ? View.VISIBLE : View.GONE);
        holder.viewExpand.setVisibility(event.isExpanded() ? View.GONE : View.VISIBLE);
    }

    /**
     * Styling is delegated to the event itself, which sets the type label on the given TextView.
     */
    protected void setTag(EventHolder holder, EventsBean event) {
        event.setEventTypeStyle(context, holder.getEvent_type());
    }

    /**
     * For public events, this appends one "guest (status)" line per guest to the holder's status
     * list, so the caller must clear the list first. It also picks the current user's status to
     * choose which reply buttons are active. Private events get the going background and no
     * buttons, and any other calendar type is left untouched.
     */
    protected void setColor(EventHolder holder, EventsBean event) {
        if (event.getCalendarType().equals("public")) {
            String currentUserStatus = "";
            for (int i = 0; i < event.getGuestStatus().length; i++) {
                String statusLine = "";
                switch (event.getGuestStatus()[i].getStatus()) {
                case "going":
                    statusLine = event.getGuestStatus()[i].getGuest() + " (" + context.getResources()
                                                                              .getString(
                                                                                      R.string.going)
                            + ") ";
                    break;
                case "notgoing":
                    statusLine = event.getGuestStatus()[i].getGuest() + " (" + context.getResources()
                                                                              .getString(
                                                                                      R.string.not_going)
                            + ") ";
                    break;
                case "unread":
                    statusLine = event.getGuestStatus()[i].getGuest() + " (" + context.getResources()
                                                                              .getString(
                                                                                      R.string.unread)
                            + ") ";
                    break;

                }
                // An unrecognised status still appends an empty string, so the list keeps one
                // entry per guest.
                holder.getStatusList().add(statusLine);

                if (event.getGuestStatus()[i].getGuest()
                                             .equals(EMClient.getInstance().getCurrentUser())) {

                    currentUserStatus = event.getGuestStatus()[i].getStatus();
                }
            }

            holder.getDescription().setText(event.getDescription());
            // A user who is not among the guests keeps the empty currentUserStatus and falls through
            // to the default background.
            switch (currentUserStatus) {
            case "going":
                // A user who already said going can only switch to not going, so only the
                // not-going button is active; "notgoing" is the mirror case and "unread" enables
                // both.
                setBottomBtn(false, true, holder, event);
                break;
            case "notgoing":
                setBottomBtn(true, false, holder, event);
                break;
            case "unread":
                setBottomBtn(true, true, holder, event);
                break;
            default:
                holder.getLinEventItem().setBackgroundResource(R.drawable.tochat_no_bg);
                break;
            }

        } else {
            if (event.getCalendarType().equals("private")) {
                holder.getLinEventItem().setBackgroundResource(R.drawable.going_bg);
                holder.goingBtn.setVisibility(View.GONE);
                holder.notGoingBtn.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Each flag says whether that button can be tapped; the other button carries the "√" mark for
     * the current choice. Texts, listeners and visibility are reset first because holders are
     * recycled. For the event owner both buttons are hidden and the row background is left
     * unchanged.
     */
    protected void setBottomBtn(boolean goingActive, boolean notGoingActive, EventHolder holder,
                                EventsBean event) {
        holder.notGoingBtn.setText(context.getString(R.string.no));
        holder.goingBtn.setText(context.getString(R.string.yes));
        holder.goingBtn.setOnClickListener(null);
        holder.notGoingBtn.setOnClickListener(null);
        holder.goingBtn.setVisibility(View.VISIBLE);
        holder.notGoingBtn.setVisibility(View.VISIBLE);
        if (event.getOwner().equals(EMClient.getInstance().getCurrentUser())) {
            holder.goingBtn.setVisibility(View.GONE);
            holder.notGoingBtn.setVisibility(View.GONE);
            return;
        }
        // Going active means the current choice is not going: reject background, with the mark on
        // the "no" button.
        if (goingActive) {
            holder.getLinEventItem().setBackgroundResource(R.drawable.reject_bg);
            holder.notGoingBtn.setText("√ " + context.getString(R.string.no));
            holder.goingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The payload is the event id, the new status and the current user as guest,
                    // posted to "eventStatus" through CuHttp with a progress dialog.
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    try {
                        jsonObject.put("eventId", event.get_id());
                        jsonObject.put("status", "going");
                        jsonObject.put("guest", EMClient.getInstance().getCurrentUser());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new CuHttp(context).HttpRequest(
                            Request.Method.POST, jsonObject, "eventStatus", new ActionCallback<org.json.JSONObject>() {
                                @Override
                                public void ok(org.json.JSONObject response) {
                                    // On success the row is redrawn with the flags swapped, so the
                                    // tapped button becomes the marked one; the response is then
                                    // passed to CuHttp.showSAP.
                                    setBottomBtn(false, true, holder, event);
                                    CuHttp.showSAP(response, context);
                                }
                            }, new ProgressDialog(context, R.style.AppCompatAlertDialogStyle));
                }
            });
        }
        if (notGoingActive) {
            // Not-going active means the current choice is going: going background, with the mark
            // on the "yes" button.
            holder.getLinEventItem().setBackgroundResource(R.drawable.going_bg);
            holder.goingBtn.setText("√ " + context.getString(R.string.yes));
            holder.notGoingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    try {
                        jsonObject.put("eventId", event.get_id());
                        jsonObject.put("status", "notgoing");
                        jsonObject.put("guest", EMClient.getInstance().getCurrentUser());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new CuHttp(context).HttpRequest(
                            Request.Method.POST, jsonObject, "eventStatus", new ActionCallback<org.json.JSONObject>() {
                                @Override
                                public void ok(org.json.JSONObject response) {
                                    setBottomBtn(true, false, holder, event);
                                    CuHttp.showSAP(response, context);

                                }
                            }, new ProgressDialog(context, R.style.AppCompatAlertDialogStyle));
                }
            });
        }
        // When both are active (unread), this block runs last: it sets the unread background and
        // removes the "√" marks added by the two blocks above.
        if (goingActive && notGoingActive) {
            holder.getLinEventItem().setBackgroundResource(R.drawable.unread_bg);
            holder.notGoingBtn.setText(context.getString(R.string.no));
            holder.goingBtn.setText(context.getString(R.string.yes));
        }
    }


    /**
     * Stores the given list reference without notifying the adapter, so the caller must trigger a
     * refresh.
     */
    public void setItems(ArrayList<EventsBean> events) {
        this.events = events;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Left empty here; subclasses bind each row using the helpers above.
     */
    @Override
    public void onBindViewHolder(@NonNull EventHolder holder, int position) {
    }

    /**
     * A non-static inner class, so its click handler can read the adapter's events list and
     * context. It looks up every row view once in the constructor.
     */
    public class EventHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView from;
        protected TextView description;
        protected TextView event_type;
        protected LinearLayout linTime;
        private Activity mContext;
        private View timeView;
        private ImageView ivAvatar;
        private TextView ownerView;
        private TextView ownerTextView;
        protected CardView card;
        private TextView goingBtn;
        private TextView notGoingBtn;
        private LinearLayout expandBottom;
        private View headerView;
        private FrameLayout ivEventImage;
        private LinearLayout linEventItem;
        /**
         * Defaults to false, so a row ignores taps until the binder enables it.
         */
        private boolean clickAble;
        /**
         * One status line per guest of the event
         */
        private ArrayList<String> statusList;
        private View viewExpand;

        public LinearLayout getLinTime() {
            return linTime;
        }

        public void setLinTime(LinearLayout linTime) {
            this.linTime = linTime;
        }

        public ArrayList<String> getStatusList() {
            return statusList;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getEvent_type() {
            return event_type;
        }

        public TextView getFrom() {
            return from;
        }

        public View getViewExpand() {
            return viewExpand;
        }

        public LinearLayout getLinEventItem() {
            return linEventItem;
        }

        public View getHeaderView() {
            return headerView;
        }

        public TextView getDescription() {
            return description;
        }


        public EventHolder(Activity context, @NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardview);
            ownerView = itemView.findViewById(R.id.event_owner);
            ownerTextView = itemView.findViewById(R.id.event_owner_text);
            ownerTextView = itemView.findViewById(R.id.event_owner_text);
            goingBtn = itemView.findViewById(R.id.going_btn);
            notGoingBtn = itemView.findViewById(R.id.not_going_btn);
            expandBottom = itemView.findViewById(R.id.expand_bottom);
            headerView = itemView.findViewById(R.id.headerView);
            title = itemView.findViewById(R.id.event_title);
            from = itemView.findViewById(R.id.event_from);
            ivAvatar = itemView.findViewById(R.id.owner_avatar);
            linEventItem = itemView.findViewById(R.id.lin_event_item);
            linTime = itemView.findViewById(R.id.lin_time);

            description = itemView.findViewById(R.id.event_description);
            ivEventImage = itemView.findViewById(R.id.fl_images);
            timeView = itemView.findViewById(R.id.timeView);
            viewExpand = itemView.findViewById(R.id.ib_expand);
            event_type = itemView.findViewById(R.id.event_type);
            this.mContext = context;
            statusList = new ArrayList<>();
            // The holder handles taps on the whole row itself.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // The event id is looked up by getLayoutPosition, and EventDetailActivity is opened
            // with "eventId" via startActivityForResult with request code 1, so the hosting
            // activity gets the result back.
            if (isClickAble()) {
                final String id = events.get(getLayoutPosition()).get_id();

                Intent intent=new Intent(context,EventDetailActivity.class);
                intent.putExtra("eventId",id);
                context.startActivityForResult(intent,1);
            }
        }

        public View getIvEventImage() {
            return ivEventImage;
        }

        public LinearLayout getExpandBottom() {
            return expandBottom;
        }

        public void setExpandBottom(LinearLayout expandBottom) {
            this.expandBottom = expandBottom;
        }

        public View getTimeView() {
            return timeView;
        }

        public void setTimeView(View timeView) {
            this.timeView = timeView;
        }

        public ImageView getIvAvatar() {
            return ivAvatar;
        }

        public void setIvAvatar(ImageView ivAvatar) {
            this.ivAvatar = ivAvatar;
        }

        public TextView getOwnerView() {
            return ownerView;
        }

        public void setOwnerView(TextView ownerView) {
            this.ownerView = ownerView;
        }

        public TextView getOwnerTextView() {
            return ownerTextView;
        }

        public void setOwnerTextView(TextView ownerTextView) {
            this.ownerTextView = ownerTextView;
        }

        public boolean isClickAble() {
            return clickAble;
        }

        public void setClickAble(boolean clickAble) {
            this.clickAble = clickAble;
        }
    }
}
