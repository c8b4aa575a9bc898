/*
 * Drives the chat and calendar screens end to end under Robolectric: it signs in test accounts,
 * creates events through the app's own request layer and checks what the screens list and offer.
 * Helpers post requests, open the event-list screen, read the titles its recycler view shows, pick
 * a day in its date dialog and read the free or shared slots it offers. The tests cover event
 * cards and text in a chat, voice and video calls from a profile, a partner's day and its slots, a
 * day step across a month end, a block notice, and a group list scrolled to today.
 */
package com.hyphenate.curtainups;

import static com.hyphenate.curtainups.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.curtainups.adapter.EventAdapter.EventHolder;
import com.hyphenate.curtainups.ui.*;
import com.hyphenate.curtainups.ui.calendar.*;
import com.hyphenate.easeui.utils.CuHttp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 and 8 and the calls: a chat with its event cards, a partner's or a group's events. */
@RunWith(RobolectricTestRunner.class)
public class ChatEventsTest {
    /**
     * The offset is 14 plus nanoTime % 90 months, e.g. a remainder of 5 gives the 1st of the month
     * 19 months ahead, so runs rarely share a day on the server. Day 1 makes DAY.minusDays(1) the
     * last day of the month before, which the month-end test relies on.
     */
    private static final LocalDate DAY = LocalDate.now().plusMonths(14 + System.nanoTime() % 90).withDayOfMonth(1);

    private static EMClient em() {
        return EMClient.getInstance();
    }

    /** Posts through the app's request layer as the signed-in user; event: a public one the user goes to. */
    private static JSONObject post(Activity a, String path, Object... kv) throws Exception {
        // out is a one-slot array so the callback lambda can store the response; kv alternates key
        // and value, and an odd count throws at kv[i + 1].
        JSONObject body = new JSONObject(), out[] = new JSONObject[1];
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        new CuHttp(a).HttpRequest(1, body, path, r -> out[0] = r);
        // The test thread waits here until the callback has stored a response.
        idleUntil(() -> out[0] != null);
        return out[0];
    }

    private static String event(Activity a, LocalDate d, String start, String end, String title, String group)
            throws Exception {
        // Each event is public and of type Work, with no description or guests. The group argument
        // is passed as given: empty for the partner tests, a group id for the group test.
        return post(a, "event", "owner", em().getCurrentUser(), "date", d, "startTime", start,
                "endTime", end, "eventTitle", title, "description", "", "eventType", "Work", "calendarType",
                "public", "guests", "", "groupId", group).getString("eventId");
    }

    private static ToChatActivityEventList events(String partner, boolean group) {
        // partner is a user name, or a group id when group is true.
        ToChatActivityEventList a = Robolectric.buildActivity(ToChatActivityEventList.class, new Intent()
                .putExtra("toChatUsername", partner).putExtra("isGroup", group)).setup().get();
        // the screen sets itself up once the block check has answered, then loads its first list
        idleUntil(() -> a.findViewById(R.id.to_chat_date).hasOnClickListeners()
                && !((PullRefreshLayout) a.findViewById(R.id.toChatSwipeRefreshLayout)).isRefreshing()
                || a.findViewById(R.id.is_block).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> titles(Activity a) {
        RecyclerView rv = a.findViewById(R.id.tochat_recycle);
        // Waits for an adapter and for the refresh spinner to stop, so the titles come from a
        // finished load.
        idleUntil(() -> rv.getAdapter() != null && !((PullRefreshLayout) a.findViewById(R.id.toChatSwipeRefreshLayout)).isRefreshing());
        List<String> out = new ArrayList<>();
        // Only rows laid out on screen are read, not every item in the adapter.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((EventHolder) rv.getChildViewHolder(rv.getChildAt(i))).getTitle().getText().toString());
        return out;
    }

    private static void pickDate(Activity a, LocalDate d) {
        a.findViewById(R.id.to_chat_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so LocalDate's month is lowered by one, e.g.
        // March (3) becomes 2.
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(dialog.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    /** The slot dialog's items, or null when a notice was shown instead. */
    private static List<String> slots(Activity a, int button) {
        // Resetting first makes the latest dialog and the toast count refer to this click alone.
        ShadowDialog.reset();
        ShadowToast.reset();
        click(a.findViewById(button));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog || ShadowToast.shownToastCount() > 0);
        // The button opens an AlertDialog of slots, or shows a toast when there is no slot; the
        // toast case returns null.
        if (ShadowToast.shownToastCount() > 0) return null;
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        // Items are compared through toString, in the form "[08:00, 10:00]".
        for (int i = 0; i < list.getCount(); i++) out.add(list.getItemAtPosition(i).toString());
        return out;
    }

    private static ChatActivity chatWithBob(MainActivity main) {
        click(main.findViewById(R.id.btn_tab_chats));
        ListView contacts = main.findViewById(R.id.lv_contacts);
        // Finds the contact row by name in the contacts ArrayAdapter and clicks it.
        contacts.performItemClick(null, ((android.widget.ArrayAdapter<String>) contacts.getAdapter()).getPosition("bob"), 0);
        return next(main, ChatActivity.class);
    }

    @Test
    public void chatShowsCardsSendsTextAndProfileCalls() throws Exception {
        String title = "Picnic " + System.nanoTime();
        // One account creates tomorrow's event and, while still signed in, sends the cards to the
        // account that signs in next.
        String id = event(signIn("bob", "bob123"), LocalDate.now().plusDays(1), "10:00", "11:00", title, "");
        for (boolean bell : new boolean[]{false, true}) { // as bob's app sends them
            EMMessage card = EMMessage.createTxtSendMessage(title, "alice");
            card.setAttribute("eventId", id);
            card.setAttribute("isBell", bell);
            // A bell card carries a tip text; a plain card carries an empty one.
            card.setAttribute("cu_tip", bell ? "new comment" : "");
            card.setAttribute("time", "tomorrow " + bell);
            em().chatManager().sendMessage(card);
        }
        ChatActivity chat = chatWithBob(signIn("alice", "alice123"));
        ListView list = chat.findViewById(R.id.list);
        int n = list.getCount();
        for (boolean bell : new boolean[]{false, true}) {
            // The two cards are the last two rows: plain at n - 2, bell at n - 1.
            View row = list.getAdapter().getView(bell ? n - 1 : n - 2, null, list);
            // A bell card shows two leading spaces and a left compound drawable; a plain card has
            // neither.
            assertEquals((bell ? "  " : "") + title, text(row, R.id.tv_chatcontent));
            assertEquals(bell, ((TextView) row.findViewById(R.id.tv_chatcontent)).getCompoundDrawables()[0] != null);
            assertEquals("tomorrow " + bell, text(row, R.id.tv_time));
            assertEquals(bell ? "new comment" : "", text(row, R.id.tv_new_comment));
        }
        ((TextView) chat.findViewById(R.id.et_message)).setText("hello " + title);
        click(chat.findViewById(R.id.btn_send));
        // The sent text adds one row, at index n.
        assertEquals("hello " + title, text(list.getAdapter().getView(n, null, list), R.id.tv_chatcontent));

        // Clicking the bell card opens the detail screen of its event.
        list.getAdapter().getView(n - 1, null, list).performClick();
        EventDetailActivity detail = next(chat, EventDetailActivity.class);
        idleUntil(() -> title.equals(text(detail.getWindow().getDecorView(), R.id.event_title)));
        RecyclerView going = detail.findViewById(R.id.rc_going);
        idleUntil(() -> going.findViewHolderForAdapterPosition(0) != null);
        // The first avatar in the going list opens that user's profile, where the call buttons
        // are.
        going.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.avatar).performClick();
        ToChatUserProfile profile = next(detail, ToChatUserProfile.class);
        click(profile.findViewById(R.id.lin_call));
        VoiceCallActivity voice = next(profile, VoiceCallActivity.class);
        View state = voice.getWindow().getDecorView();
        idleUntil(() -> voice.getString(R.string.call_connected).equals(text(state, R.id.tv_call_state)));
        click(voice.findViewById(R.id.btn_hang_up));
        assertTrue(voice.isFinishing());
        // Hanging up must leave the call state IDLE before the video call starts.
        assertEquals(CallState.IDLE, em().callManager().getCallState());
        click(profile.findViewById(R.id.lin_video));
        VideoCallActivity video = next(profile, VideoCallActivity.class);
        idleUntil(() -> em().callManager().getCallState() == CallState.CONNECTED);
        // Back on the video screen also ends the call.
        video.onBackPressed();
        assertTrue(video.isFinishing());
        assertEquals(CallState.IDLE, em().callManager().getCallState());
    }

    @Test
    public void partnerEventsFromChatAndFreeSlotOpensNewEvent() throws Exception {
        String title = "Climb " + System.nanoTime();
        LocalDate day = DAY.plusDays(3);
        event(signIn("bob", "bob123"), day, "10:00", "12:00", title, "");
        ChatActivity chat = chatWithBob(signIn("alice", "alice123"));
        click(chat.findViewById(R.id.btn_calendar));
        ToChatActivityEventList list = next(chat, ToChatActivityEventList.class);
        // This first read waits out the initial load before the date changes.
        titles(list);
        pickDate(list, day);
        assertEquals(List.of(title), titles(list));

        // Within 08:00 to 22:00, the one event from 10:00 to 12:00 leaves the two gaps around it.
        assertEquals(List.of("[08:00, 10:00]", "[12:00, 22:00]"), slots(list, R.id.btn_free));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent i = shadowOf(list).peekNextStartedActivity();
        assertEquals(List.of("12:00", "22:00", "bob", true), List.of(i.getStringExtra("starttime"),
                i.getStringExtra("endtime"), i.getStringExtra("member"), i.getBooleanExtra("isPublic", false)));
        NewEventActivity create = next(list, NewEventActivity.class);
        // The date field keeps the ISO day as its tag.
        assertEquals(day.toString(), create.findViewById(R.id.txt_date).getTag());
    }

    @Test
    public void dayArrowCrossesMonthEndAndSlotQueries() throws Exception {
        // A fresh account for each run keeps its events apart from those of earlier runs.
        MainActivity pm = signIn("p" + System.nanoTime(), "pw");
        String p = em().getCurrentUser(), title = "Run " + p;
        event(pm, DAY, "10:00", "12:00", title, "");
        // Both accounts are booked 08:00 to 22:00 the next day, so neither slot query finds time
        // there.
        event(pm, DAY.plusDays(1), "08:00", "22:00", "Busy", "");
        MainActivity am = signIn("alice", "alice123");
        event(am, DAY, "14:00", "15:00", "Own " + title, "");
        event(am, DAY.plusDays(1), "08:00", "22:00", "Busy", "");
        ToChatActivityEventList list = events(p, false);
        // The last day of the month before is empty; the next-day arrow must then step across the
        // month end into DAY.
        pickDate(list, DAY.minusDays(1));
        assertEquals(List.of(), titles(list));
        click(list.findViewById(R.id.iv_nextDay));
        assertEquals(DAY.toString(), list.findViewById(R.id.to_chat_date).getTag());
        assertEquals(List.of(title), titles(list));
        assertEquals(List.of("[08:00, 10:00]", "[12:00, 22:00]"), slots(list, R.id.btn_free));
        // Match removes both calendars: the partner's 10:00 to 12:00 and the user's own 14:00 to
        // 15:00 leave three slots.
        assertEquals(List.of("[08:00, 10:00]", "[12:00, 14:00]", "[15:00, 22:00]"), slots(list, R.id.btn_match));

        click(list.findViewById(R.id.iv_nextDay));
        // On the fully booked day each button shows its notice toast instead of a dialog.
        assertNull(slots(list, R.id.btn_free));
        assertEquals(list.getString(R.string.no_free_all_day), ShadowToast.getTextOfLatestToast());
        assertNull(slots(list, R.id.btn_match));
        assertEquals(list.getString(R.string.no_match_all_day), ShadowToast.getTextOfLatestToast());

        // SlotsActivity opened directly for the match type lists the same three slots; item 1
        // carries 12:00 to 14:00 and the day under the key "data".
        SlotsActivity slots = Robolectric.buildActivity(SlotsActivity.class, new Intent().putExtra("type", R.string.match)
                .putExtra("date", DAY.toString()).putExtra("toChatUsername", p)).setup().get();
        idleUntil(() -> slots.getListView().getCount() == 3);
        slots.getListView().performItemClick(null, 1, 1);
        Intent i = shadowOf(slots).getNextStartedActivity();
        assertEquals(List.of("12:00", "14:00", DAY.toString()), List.of(i.getStringExtra("starttime"),
                i.getStringExtra("endtime"), i.getStringExtra("data")));
    }

    @Test
    public void blockNoticeAndGroupEventsScrolledToToday() throws Exception {
        MainActivity pm = signIn("p" + System.nanoTime(), "pw");
        String p = em().getCurrentUser(), group = "g" + p;
        // The new account blocks the account that signs in next, before that account opens this
        // user's list.
        post(pm, "blockUser", "block", "1", "username", p, "blockUsername", "alice");
        // Sixteen group events with empty times, from four days back to eleven days ahead.
        for (int d = -4; d < 12; d++) event(pm, LocalDate.now().plusDays(d), "", "", "E" + d, group);
        MainActivity main = signIn("alice", "alice123");
        ToChatActivityEventList blocked = events(p, false);
        idleUntil(() -> blocked.findViewById(R.id.is_block).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.toChatSwipeRefreshLayout, R.id.lin_date, R.id.lin_chat_btn}) {
            // A blocked view hides the list, the date row and the chat buttons.
            assertEquals(View.GONE, blocked.findViewById(id).getVisibility());
        }
        click(blocked.findViewById(R.id.iv_previousDay)); // no day to move from: nothing happens

        click(main.findViewById(R.id.btn_tab_chats));
        ((ListView) main.findViewById(R.id.lv_groups)).performItemClick(null, 0, 0);
        ChatActivity chat = next(main, ChatActivity.class);
        click(chat.findViewById(R.id.btn_add_event));
        // Add event from a group chat passes that group's id.
        assertEquals(em().groupManager().getAllGroups().get(0).getGroupId(),
                shadowOf(chat).getNextStartedActivity().getStringExtra("groupId"));
        click(chat.findViewById(R.id.btn_calendar));
        assertTrue(shadowOf(chat).getNextStartedActivity().getBooleanExtra("isGroup", false));

        ToChatActivityEventList list = events(group, true);
        titles(list);
        RecyclerView rv = list.findViewById(R.id.tochat_recycle);
        // Four past events come first, so the list is scrolled to put today's event, at position
        // 4, at the top.
        assertEquals(4, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
