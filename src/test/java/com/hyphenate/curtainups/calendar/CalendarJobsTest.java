/*
 * Drives the app's calendar screens under Robolectric against a live backend: events are created
 * and answered through the app's own CuHttp client, then the month calendar in MainActivity is
 * drawn and tapped, and EventsListActivity rows are read back. The tap helper converts a date into
 * a touch point on the month grid and returns the cell's mark, and row finds a list row by its
 * title. Most checks wait with idleUntil, because responses arrive asynchronously. Events must be
 * posted before the month or list loads, or reloaded afterwards, since the screens read them only
 * when they load.
 */
package com.hyphenate.curtainups.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.hyphenate.curtainups.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.haibin.calendarview.CalendarView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.curtainups.R;
import com.hyphenate.curtainups.ui.MainActivity;
import com.hyphenate.curtainups.ui.calendar.EventDetailActivity;
import com.hyphenate.curtainups.ui.calendar.EventsListActivity;
import com.hyphenate.curtainups.ui.calendar.GalleryActivity;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.SharedPreferenceUtils;
import com.hyphenate.easeui.utils.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Jobs 2 and 3: month calendar, a day's events (a tall screen shows every row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CalendarJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own user name and event
     * titles, built from nanoTime in base 36.
     */
    private final String u = "u" + Long.toString(System.nanoTime(), 36);
    /**
     * Read once, so every date a test posts, taps and asserts is computed from the same day.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void monthCalendarMovesMarksAndOpensADay() throws Exception {
        MainActivity main = signIn("alice", "alice123");
        TextView label = main.findViewById(R.id.currentDateLabel);
        // The label shows the year and unpadded month joined by " / ", built the same way by
        // label().
        assertEquals(label(today), label.getText().toString());
        // Day 9 exists in every month, so withDayOfMonth cannot fail here.
        LocalDate day = today.plusMonths(1).withDayOfMonth(9);
        post(main, "alice", day, "10:00", "11:00", "m" + u, "public", "bob");
        // The right arrow moves the calendar one month ahead, which is the month of the event just
        // posted.
        click(main.findViewById(R.id.ivRight));
        assertEquals(label(day), label.getText().toString());
        // A non-null mark means the month's events have loaded and this cell has been marked.
        idleUntil(() -> tap(main, day) != null);
        // The tapped day is passed on as an ISO date string under "date_key".
        assertEquals(day.toString(), next(main, EventsListActivity.class).getIntent().getStringExtra("date_key"));
    }

    @Test
    public void dayListRowExpandsAnswersAndOpens() throws Exception {
        MainActivity main = signIn(u, "pw");
        // Empty start and end times are posted as empty strings.
        String id = post(main, "bob", today, "", "", "party", "public", u);
        // The path from the Location header is later turned into the full URL the gallery
        // receives.
        String image = upload(main, id);
        tap(main, today);
        EventsListActivity list = next(main, EventsListActivity.class);
        View row = row(list, "party");
        // "Work" is the eventType that post() always sends.
        assertEquals("Work", text(row, R.id.event_type));
        click(row.findViewById(R.id.ib_expand));
        assertEquals("+1", text(row, R.id.tv_images));
        assertEquals("bob", text(row, R.id.event_owner));
        click(row.findViewById(R.id.fl_images));
        // The extra is an ArrayList, whose toString wraps the one image URL in brackets.
        assertEquals("[" + URL.getUrlWithRootNoSlash(image) + "]", next(list, GalleryActivity.class).getIntent().getStringArrayListExtra("images") + "");
        click(row.findViewById(R.id.going_btn));
        // Answering is asynchronous, so the test waits for the buttons to change before it reads
        // the toast.
        idleUntil(() -> buttons(row).equals("√ Yes|No"));
        assertEquals("社交活跃度+5", ShadowToast.getTextOfLatestToast());
        click(row);
        assertEquals(id, next(list, EventDetailActivity.class).getIntent().getStringExtra("eventId"));
    }

    @Test
    public void monthRequestMarksEachDayByStatus() throws Exception {
        signIn(u, "pw");
        // A second MainActivity is built through a controller so the test can pause and resume it
        // later; the one signIn returns is not used here.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        LocalDate m = today.minusMonths(1);
        String own = post(main, u, m.withDayOfMonth(10), "", "", "own", "private", "");
        post(main, "bob", m.withDayOfMonth(11), "", "", "unread", "public", u);
        answer(main, post(main, "bob", m.withDayOfMonth(12), "", "", "refused", "public", u), "notgoing");
        answer(main, post(main, "bob", m.withDayOfMonth(13), "", "", "accepted", "public", u), "going");
        click(main.findViewById(R.id.ivLeft));
        idleUntil(() -> tap(main, m.withDayOfMonth(10)) != null);
        // Expected marks are 2 for the user's own event, 1 for an unanswered invitation, 4 for a
        // refused one and 5 for an accepted one.
        assertEquals("2", tap(main, m.withDayOfMonth(10)));
        assertEquals("1", tap(main, m.withDayOfMonth(11)));
        assertEquals("4", tap(main, m.withDayOfMonth(12)));
        assertEquals("5", tap(main, m.withDayOfMonth(13)));
        // the month reloads on resume, without the deleted event's mark
        call(main, "event", new JSONObject().put("delete", "true").put("eventId", own));
        // Resuming makes the month reload, so the deleted event's day must lose its mark.
        c.pause().resume();
        idleUntil(() -> tap(main, m.withDayOfMonth(10)) == null);
    }

    @Test
    public void headersClockAndTimeRange() throws Exception {
        MainActivity main = signIn(u, "pw");
        post(main, u, today, "", "", "note", "private", "");
        // The range 00:00 to 23:59 is shown as "12:00 AM-11:59 PM" in 12-hour form.
        post(main, u, today, "00:00", "23:59", "plan", "private", "");
        // Equal start and end times give the row that gets no header and an invisible clock icon.
        post(main, u, today, "00:00", "00:00", "over", "private", "");
        post(main, u, today, "07:05", "13:30", "event", "public", "bob");
        post(main, u, today, "", "", "notice", "public", "bob");
        tap(main, today);
        // Only create runs at first, so settle() can finish before start and resume lay out the
        // pages.
        ActivityController<EventsListActivity> c = Robolectric.buildActivity(EventsListActivity.class,
                shadowOf(main).getNextStartedActivity()).create();
        settle(); // the day's answers may come before the pages are laid out
        EventsListActivity list = c.start().resume().visible().get();
        View note = row(list, "note"), plan = row(list, "plan"), over = row(list, "over");
        assertEquals("Note", header(note));
        assertEquals("Plan", header(plan));
        assertNull(header(over));
        assertEquals("Notice", header(row(list, "notice")));
        assertEquals("Event", header(row(list, "event")));
        assertEquals(View.GONE, note.findViewById(R.id.lin_time).getVisibility());
        assertEquals("12:00 AM-11:59 PM", text(plan, R.id.event_from));
        assertEquals("7:05 AM-1:30 PM", text(row(list, "event"), R.id.event_from));
        // The icon of an event that ends at 23:59 shows only while the current time is before
        // 23:59, so the expected value is computed and not fixed.
        int running = LocalTime.now().isBefore(LocalTime.of(23, 59)) ? View.VISIBLE : View.INVISIBLE;
        assertEquals(running, plan.findViewById(R.id.timeIcon).getVisibility());
        assertEquals(View.INVISIBLE, over.findViewById(R.id.timeIcon).getVisibility());
        assertEquals(View.VISIBLE, over.findViewById(R.id.clock_line).getVisibility());
        // made again by the system (turned, or brought back), the screen shows the day's rows
        EventsListActivity again = c.recreate().get();
        row(again, "plan");
        row(again, "event");
    }

    @Test
    public void answerButtonsEmptyViewAndPullToRefresh() throws Exception {
        MainActivity main = signIn(u, "pw");
        post(main, u, today, "", "", "own", "public", "bob");
        answer(main, post(main, "bob", today, "", "", "going", "public", u), "going");
        answer(main, post(main, "bob", today, "", "", "notgoing", "public", u), "notgoing");
        post(main, "bob", today, "", "", "unread", "public", u);
        tap(main, today);
        EventsListActivity list = next(main, EventsListActivity.class);
        // The user's own event shows neither answer button.
        assertEquals("GONE|GONE", buttons(row(list, "own")));
        assertEquals("√ Yes|No", buttons(row(list, "going")));
        assertEquals("Yes|√ No", buttons(row(list, "notgoing")));
        View unread = row(list, "unread");
        assertEquals("Yes|No", buttons(unread));
        // Tapping No on an unanswered invitation marks No with "√".
        click(unread.findViewById(R.id.not_going_btn));
        idleUntil(() -> buttons(unread).equals("Yes|√ No"));

        // The row's great-grandparent is taken as the page of the public list.
        View publicPage = (View) unread.getParent().getParent().getParent();
        ViewGroup pager = list.findViewById(R.id.view_pager);
        // The pager's other child is the private page, whichever order the two pages were added
        // in.
        View privatePage = pager.getChildAt(pager.getChildAt(0) == publicPage ? 1 : 0);
        assertEquals(View.GONE, publicPage.findViewById(R.id.tv_no_date).getVisibility());
        assertEquals(View.VISIBLE, privatePage.findViewById(R.id.tv_no_date).getVisibility());
        SwipeRefreshLayout pull = publicPage.findViewById(R.id.publicSwipeRefreshLayout);
        // The event is posted after the list has loaded, so it can appear only through the
        // refresh.
        post(list, "bob", today, "", "", "later", "public", u);
        // setRefreshing does not notify the listener, so the private mListener field is read by
        // reflection and called directly, as a pull gesture would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        row(list, "later");
        // The No answer given earlier still holds after the list reloads.
        assertEquals("Yes|√ No", buttons(row(list, "unread")));
    }

    private static String label(LocalDate d) {
        // For example, a date in March gives the year followed by " / 3", with no zero padding.
        return d.getYear() + " / " + d.getMonthValue();
    }

    /** Draws the month (cells take their marks), taps the day, returns its mark. */
    private static String tap(MainActivity main, LocalDate d) {
        CalendarView calendar = main.findViewById(R.id.calendarView);
        // The calendar's first child is taken to be the month grid that is drawn and touched.
        View m = calendar.getChildAt(0);
        m.draw(new Canvas(Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888)));
        // The grid starts on Sunday: getValue gives Monday 1 to Sunday 7, so % 7 puts Sunday in
        // column 0. For a month starting on a Wednesday (3), day 9 gives i = 3 + 9 - 1 = 11, which
        // is row 1, column 4.
        int i = d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
        // Each touch goes to the centre of a cell in a 7-column, 6-row grid.
        float x = (i % 7 + .5f) * m.getWidth() / 7, y = (i / 7 + .5f) * m.getHeight() / 6;
        // A down and an up at the same point count as a tap on that cell.
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // A day without a mark gives null, which callers use to wait for marks or to check that
        // one was removed.
        return calendar.getSelectedCalendar().getScheme();
    }

    /** The list row showing the title, once it is there. */
    private static View row(Activity list, String title) {
        // The one-element array lets the lambda store the found row.
        View[] r = {null};
        // The search covers the whole window, so rows on either page of the pager are found.
        idleUntil(() -> (r[0] = find(list.getWindow().getDecorView(), title)) != null);
        return r[0];
    }

    private static View find(View v, String title) {
        // A match is a direct child of a RecyclerView whose event_title equals the title; the
        // search is depth-first and returns the first match.
        if (v.getParent() instanceof RecyclerView && title.equals(text(v, R.id.event_title))) {
            return v;
        }
        View r = null;
        // The loop stops at the first match and does not descend into views that are not
        // ViewGroups.
        for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            r = find(((ViewGroup) v).getChildAt(i), title);
        }
        return r;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String header(View row) {
        // null means the row has no visible header.
        return row.findViewById(R.id.headerView).getVisibility() == View.VISIBLE ? text(row, R.id.headerText) : null;
    }

    private static String buttons(View row) {
        return button(row, R.id.going_btn) + "|" + button(row, R.id.not_going_btn);
    }

    private static String button(View row, int id) {
        // Any state other than VISIBLE, including INVISIBLE, is reported as "GONE".
        return row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : "GONE";
    }

    private static String post(Activity a, String owner, LocalDate d, String from, String to, String title, String type,
                               String guests) throws JSONException {
        // The event is created through the app's "event" endpoint, and the eventId from the
        // response is returned. The description is always "about " plus the title, the type is
        // always "Work", and guests is a single name or empty.
        return call(a, "event", new JSONObject().put("owner", owner).put("date", d.toString()).put("startTime", from)
                .put("endTime", to).put("eventTitle", title).put("description", "about " + title).put("eventType", "Work")
                .put("calendarType", type).put("guests", guests)).getString("eventId");
    }

    private static void answer(Activity a, String eventId, String status) throws JSONException {
        // The answer is sent for the user who is currently signed in.
        call(a, "eventStatus", new JSONObject().put("eventId", eventId).put("status", status)
                .put("guest", EMClient.getInstance().getCurrentUser()));
    }

    private static JSONObject call(Activity a, String path, JSONObject body) {
        JSONObject[] r = {null};
        // The response callback stores the reply in r[0].
        new CuHttp(a).HttpRequest(Request.Method.POST, body, path, o -> r[0] = o);
        // idleUntil is given the condition that a reply has arrived, so call returns the reply and
        // not null.
        idleUntil(() -> r[0] != null);
        return r[0];
    }

    /** Uploads an image of the event; returns its path. */
    private static String upload(Activity a, String eventId) throws Exception {
        // The image is posted as multipart form data with the same token and user name headers the
        // app sends: the eventId and a one-byte file named p.png.
        okhttp3.Request r = new okhttp3.Request.Builder().url(URL.getRootUrl() + "eventImage")
                .header("Authorization", SharedPreferenceUtils.getInstance(a).getStringValue("authToken", ""))
                .header("Username", EMClient.getInstance().getCurrentUser())
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("eventId", eventId)
                        .addFormDataPart("image", "p.png", RequestBody.create(null, new byte[]{1})).build()).build();
        // try-with-resources closes the response once the Location header has been read.
        try (Response res = new OkHttpClient().newCall(r).execute()) {
            return res.header("Location");
        }
    }
}
