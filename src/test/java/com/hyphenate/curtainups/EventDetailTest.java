/*
 * Drives the event detail screen under Robolectric against the live request layer. Each test signs
 * in, posts events through the app's CuHttp with post, then opens the detail either from today's
 * day list (dayList then fromList) or straight from an id (open). It then checks views, started
 * activities, toasts and chat messages. Every opened detail passes through loaded before its views
 * are read. Chat notices are read back from the local conversations by notice, keyed by username
 * or group id, and TODAY is shared by post and the date assertions.
 */
package com.hyphenate.curtainups;

import static com.hyphenate.curtainups.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.hyphenate.chat.*;
import com.hyphenate.curtainups.adapter.CommentsAdapter;
import com.hyphenate.curtainups.ui.*;
import com.hyphenate.curtainups.ui.calendar.*;
import com.hyphenate.easeui.utils.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.*;

/** Job 6: an event's detail page and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    /**
     * Formatted in the default time zone, so it is the same local day that post sends and that the
     * detail's date field is expected to show.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /** Android starts content providers (Picasso's context) at launch; Robolectric does not. */
    @Test
    public void detailFromTheDaysList() throws Exception {
        var main = signIn("alice", "alice123");
        // Guests are one space-separated string and the group is empty. With two guests invited,
        // the expected texts below put 1 person under going and 2 under no reply.
        String title = "Detail " + System.nanoTime(), id = post(main, title, "Work", "bob carol", "public", "");
        // Uploads one image outside the app's own code: a hand-built multipart body with boundary
        // b, an eventId field and a tiny file part, sent with the stored auth token and the user
        // name as headers.
        var c = (HttpURLConnection) new java.net.URL(URL.getUrlWithRoot("eventImage")).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        c.setRequestProperty("Authorization", SharedPreferenceUtils.getInstance(main).getStringValue("authToken", ""));
        c.setRequestProperty("Username", "alice");
        c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"eventId\"\r\n\r\n" + id + "\r\n--b\r\nContent-Disposition:"
                + " form-data; name=\"image\"; filename=\"a.png\"\r\n\r\nPNG\r\n--b--\r\n").getBytes());
        // Reading a response header sends the request. The Location header holds the server's path
        // for the image, which the gallery later receives with the root URL in front.
        String image = c.getHeaderField("Location");
        var list = dayList(main, title);
        var d = fromList(list, title);
        // The going and no-reply texts keep trailing spaces from the app's format, and '+1' is the
        // image count beside the picture.
        assertEquals(asList(title, TODAY, "10:00 AM - 11:30 AM", "Work", "today", "1 people going   ", "2 people no reply yet   ", "+1"),
                texts(d, R.id.event_title, R.id.event_date, R.id.event_from, R.id.event_type, R.id.event_time_sensibility,
                        R.id.tv_going_number, R.id.tv_unread_number, R.id.tv_images));
        click(d.findViewById(R.id.tv_unread_number));
        // Only the two guests who have not answered are listed.
        assertEquals(2, ((RecyclerView) next(d, MemberList.class).findViewById(R.id.rv_members)).getAdapter().getItemCount());
        click(d.findViewById(R.id.iv_images));
        assertEquals(asList(URL.getUrlWithRootNoSlash(image)), next(d, GalleryActivity.class).getIntent().getStringArrayListExtra("images"));
        click(((ViewGroup) d.findViewById(R.id.rc_going)).getChildAt(0).findViewById(R.id.avatar));
        // The only person going is the signed-in owner, and tapping that avatar starts no screen.
        assertNull(shadowOf(d).getNextStartedActivity());
        click(((ViewGroup) d.findViewById(R.id.rc_unread)).getChildAt(0).findViewById(R.id.avatar));
        assertEquals("bob", next(d, ToChatUserProfile.class).getIntent().getStringExtra("username"));
        // An empty comment is not sent: once the pending work settles, the detail is still open.
        comment(d, "");
        settle();
        assertFalse(d.isFinishing());
        comment(d, "See you there");
        // A real comment closes the detail once it has been saved.
        idleUntil(d::isFinishing);
        // The default of true makes each check fail unless the message carries isBell as false, so
        // both guests get plain notices rather than bells. A missing notice would throw here.
        assertFalse(notice("bob", id).getBooleanAttribute("isBell", true) || notice("carol", id).getBooleanAttribute("isBell", true));
        assertNull(notice("alice", id));
        d = fromList(list, title);
        assertEquals(asList("Comments( 1 )"), texts(d, R.id.comment_text));
        // row returns the whole list item for text inside a RecyclerView, so equal results mean
        // the comment text and its '1 mins ago' stamp sit in the same row.
        assertTrue(row(d, "See you there").equals(row(d, "1 mins ago")));
        click(d.findViewById(R.id.delete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        idleUntil(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // The list refreshes only when handed the detail's result, which Robolectric does not pass
        // on by itself.
        shadowOf(list).receiveResult(d.getIntent(), Activity.RESULT_OK, new Intent());
        idleUntil(() -> row(list, title) == null);
        // Opened once deleted (as from a chat card): a notice, and it closes.
        assertTrue(open(id).isFinishing());
        assertEquals(main.getString(R.string.event_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerButtonsShowForInvitedGuestsWithTheirAnswerTicked() throws Exception {
        var main = signIn("alice", "alice123");
        String pub = post(main, "Answer", "Work", "bob", "public", ""), priv = post(main, "Private", "Work", "bob", "private", "");
        // For the owner, the answer buttons and the report link are hidden.
        assertEquals(asList(View.GONE, View.GONE), shown(open(pub), R.id.lin_event_action, R.id.report));
        signIn("bob", "bob123");
        var d = open(pub);
        // bob, an invited guest, gets the answer buttons and the report link, while the bell is
        // INVISIBLE rather than GONE for him.
        assertEquals(asList(View.VISIBLE, View.VISIBLE, View.INVISIBLE), shown(d, R.id.lin_event_action, R.id.report, R.id.iv_bell));
        assertEquals(asList("Going", "Not going"), texts(d, R.id.going_btn, R.id.not_going_btn));
        click(d.findViewById(R.id.report));
        var report = next(d, ReportActivity.class);
        ((EditText) report.findViewById(R.id.et_content)).setText("Spam");
        click(report.findViewById(R.id.btn_send));
        idleUntil(report::isFinishing);
        // Sending a report closes its screen and shows the sent toast.
        assertEquals(report.getString(R.string.ui1_sent), ShadowToast.getTextOfLatestToast());
        click(d.findViewById(R.id.not_going_btn));
        // Answering closes the detail. Reopening shows the answer with a check-mark prefix and
        // that button without a click listener, while Going stays plain.
        idleUntil(d::isFinishing);
        d = open(pub);
        assertEquals(asList("Going", "\u2713 Not going"), texts(d, R.id.going_btn, R.id.not_going_btn));
        assertFalse(d.findViewById(R.id.not_going_btn).hasOnClickListeners());
        // On a private event the guest sees no answer buttons, report link or members section.
        assertEquals(asList(View.GONE, View.GONE, View.GONE), shown(open(priv), R.id.lin_event_action, R.id.report, R.id.lin_event_members));
    }

    @Test
    public void bellRingsEveryoneElseOnOwnSharedPublicEvents() throws Exception {
        var main = signIn("alice", "alice123");
        String pub = post(main, "Bell", "Work", "bob carol", "public", ""), group = post(main, "Group", "Work", "bob carol", "public", "g100");
        // Bell visibility has three outcomes here: INVISIBLE on a private event with a guest, GONE
        // on a public event without guests, and VISIBLE on a public event with guests.
        assertEquals(asList(View.INVISIBLE), shown(open(post(main, "Private", "", "bob", "private", "")), R.id.iv_bell));
        assertEquals(asList(View.GONE), shown(open(post(main, "Alone", "", "", "public", "")), R.id.iv_bell));
        var d = open(pub);
        assertEquals(asList(View.VISIBLE), shown(d, R.id.iv_bell));
        click(d.findViewById(R.id.iv_bell));
        // Ringing sends to each guest, and bob's notice must carry isBell as true; the false
        // default makes an absent flag fail.
        assertTrue(notice("bob", pub).getBooleanAttribute("isBell", false) && notice("carol", pub) != null);
        assertNull(notice("alice", pub));
        click(open(group).findViewById(R.id.iv_bell));
        // With a group id, the bell goes to the group conversation as a group chat instead of to
        // each guest.
        assertEquals(EMMessage.ChatType.GroupChat, notice("g100", group).getChatType());
        assertNull(notice("bob", group));
    }

    @Test
    public void typeTagsByType() throws Exception {
        var main = signIn("carol", "carol123");
        // Six spellings in mixed case, one with a hyphen. The i-th must show the i-th entry of the
        // event_type_6 array, so this order and the array's order must stay aligned.
        String[] types = {"work", "None-Work", "OUT OF TOWN", "Call Allowed", "text allowed", "do not disturb"};
        for (int i = 0; i < 6; i++)
            assertEquals(asList(main.getResources().getStringArray(R.array.event_type_6)[i]), texts(open(post(main, "Type", types[i], "", "private", "")), R.id.event_type));
        // An empty type hides the tag altogether.
        assertEquals(asList(View.GONE), shown(open(post(main, "Untyped", "", "", "private", "")), R.id.event_type));
    }

    @Test
    public void commentTimesCountFromUtcStamps() {
        var utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> times = new ArrayList<>();
        // Ages in seconds. 30 s still shows 1 minute, 3590 s (59.8 minutes) shows 59, 9000 s (2.5
        // hours) shows 2 hours, and 50 hours shows 2 days.
        long[] ago = {30, 3590, 9000, 50 * 3600};
        // Fraction tails of six, six, zero and one digits must all parse. The stamps are written
        // in UTC, whatever the device's zone.
        String[] microseconds = {".999999", ".123456", "", ".5"};
        for (int i = 0; i < ago.length; i++)
            times.add(new CommentsAdapter(null, RuntimeEnvironment.getApplication(), null).getNiceDate(utc.format(new Date(System.currentTimeMillis() - ago[i] * 1000)) + microseconds[i]));
        assertEquals(asList("1 mins ago", "59 mins ago", "2 hours ago", "2 days ago"), times);
    }

    /** Taps today in the month and waits for the row with the title in the day's public list. */
    private static EventsListActivity dayList(MainActivity main, String title) {
        // The month grid is the calendar view's first child.
        View month = ((ViewGroup) main.findViewById(R.id.calendarView)).getChildAt(0);
        var c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Zero-based cell of today in a Sunday-first grid. DAY_OF_WEEK is 1 for Sunday, so the 1st
        // sits at column DAY_OF_WEEK - 1 and today at that plus day - 1. Example: a month starting
        // on a Wednesday (4), with today the 10th, gives 4 - 2 + 10 = 12, which is row 1, column
        // 5, a Friday.
        int i = c.get(Calendar.DAY_OF_WEEK) - 2 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The touch point is the centre of that cell, with the grid split into 7 columns and 6
        // rows.
        float x = (i % 7 + 0.5f) * month.getWidth() / 7, y = (i / 7 + 0.5f) * month.getHeight() / 6;
        // A down and an up at the same point make the tap.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        var list = next(main, EventsListActivity.class);
        RecyclerView rv = list.findViewById(R.id.public_recycle);
        int[] n = {0};
        // Each poll scrolls one position further, wrapping with the modulo and doing nothing while
        // the list is empty, until the titled row is bound to a view.
        idleUntil(() -> {
            // Scrolls on through a list longer than the screen.
            if (rv.getAdapter().getItemCount() > 0) rv.scrollToPosition(n[0]++ % rv.getAdapter().getItemCount());
            return row(list, title) != null;
        });
        return list;
    }

    private static EventDetailActivity fromList(EventsListActivity list, String title) {
        // Tapping the row starts the detail, which is then waited on until loaded.
        row(list, title).performClick();
        return loaded(next(list, EventDetailActivity.class));
    }

    /** The list row (or text view) showing the text, or null. */
    private static View row(Activity a, String text) {
        return row(a.getWindow().getDecorView(), text);
    }

    private static View row(View v, String text) {
        // Depth-first over the children in order; the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i), found = row(child, text);
            // Inside a RecyclerView the whole item is returned rather than the matching text view,
            // so rows can be compared and clicked.
            if (found != null) return v instanceof RecyclerView ? child : found;
        }
        // A view matches only if it is a TextView whose full text equals the string.
        return v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
    }

    /** Posts the signed-in user's event of today, 10:00 to 11:30, through the app's request layer; returns its id. */
    private static String post(Activity a, String title, String type, String guests, String calendar, String group) throws Exception {
        // The owner is the chat client's current user. Guests are a space-separated list, and an
        // empty group means none.
        var o = new JSONObject().put("owner", EMClient.getInstance().getCurrentUser()).put("date", TODAY).put("startTime", "10:00")
                .put("endTime", "11:30").put("eventTitle", title).put("description", "").put("eventType", type)
                .put("calendarType", calendar).put("guests", guests).put("groupId", group);
        String[] id = new String[1];
        // The callback stores eventId. optString gives an empty string rather than null when the
        // field is absent, so the wait still ends.
        new CuHttp(a).HttpRequest(1, o, "event", r -> id[0] = r.optString("eventId"));
        idleUntil(() -> id[0] != null);
        return id[0];
    }

    /** Opens the detail as a chat's event card does. */
    private static EventDetailActivity open(String id) {
        // setup runs the activity through its start-up lifecycle, as if it were launched with only
        // the eventId extra.
        return loaded(Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("eventId", id)).setup().get());
    }

    private static EventDetailActivity loaded(EventDetailActivity d) {
        // The detail body becomes visible once loaded. Finishing also ends the wait, which covers
        // an event that no longer exists.
        idleUntil(() -> d.isFinishing() || d.findViewById(R.id.ll_event_detail).getVisibility() == View.VISIBLE);
        return d;
    }

    private static List<String> texts(Activity a, int... ids) {
        List<String> l = new ArrayList<>();
        // Results follow the order of ids, and every id must name a TextView.
        for (int id : ids) l.add(((TextView) a.findViewById(id)).getText().toString());
        return l;
    }

    private static List<Integer> shown(Activity a, int... ids) {
        List<Integer> l = new ArrayList<>();
        for (int id : ids) l.add(a.findViewById(id).getVisibility());
        return l;
    }

    private static void comment(EventDetailActivity d, String text) {
        // The comment box is an AlertDialog whose positive button submits it.
        click(d.findViewById(R.id.lin_add_comment));
        var dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(text);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The signed-in user's last chat message in the conversation about the event, or null. */
    private static EMMessage notice(String conversation, String eventId) {
        EMMessage found = null;
        EMConversation c = EMClient.getInstance().chatManager().getConversation(conversation);
        // Later matches replace earlier ones, so the last message with the event's id is returned.
        // The conversation is a username or a group id.
        if (c != null) for (EMMessage m : c.getAllMessages()) if (eventId.equals(m.getStringAttribute("eventId", ""))) found = m;
        return found;
    }
}
