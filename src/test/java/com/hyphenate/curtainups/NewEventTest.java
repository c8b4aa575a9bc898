/*
 * Exercises the new-event form reached from the calendar's add button, and the quick-create popup,
 * against the live request layer. Each test opens the form with open and fills it through the real
 * dialogs with fill, pickDate and pickTime, then taps create. For public events, a list dialog
 * picks contacts or a group: choose opens the picker, and posted hands its result back and waits
 * for the form to close. Results are checked on the server through find and fields, and in the
 * chat store through lastEventId and messages.
 */
package com.hyphenate.curtainups;

import static com.hyphenate.curtainups.TestSupport.click;
import static com.hyphenate.curtainups.TestSupport.idleUntil;
import static com.hyphenate.curtainups.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.curtainups.imageuploadview.lib.ImageUploadView;
import com.hyphenate.curtainups.ui.MainActivity;
import com.hyphenate.curtainups.ui.calendar.EventPickContact;
import com.hyphenate.curtainups.ui.calendar.EventPickGroup;
import com.hyphenate.curtainups.ui.calendar.EventsListActivity;
import com.hyphenate.curtainups.ui.calendar.NewEventActivity;
import com.hyphenate.curtainups.ui.calendar.TypeWheelItem;
import com.hyphenate.easeui.utils.CuHttp;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.wx.wheelview.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

/** Jobs 4 and 5: creating an event from the calendar's add button, and quick create. */
@RunWith(RobolectricTestRunner.class)
public class NewEventTest {

    @Test
    public void publicEventToContactsIsPostedAnnouncedAndItsImagesUploadedInTurn() throws Exception {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        NewEventActivity a = open(main, R.id.rl_public);
        // Tomorrow, 10:00 to 11:00.
        String title = fill(a, 1, 10, 11);
        click(a.findViewById(R.id.cp_non_work));
        ImageUploadView images = a.findViewById(R.id.iv_load);
        // The first cell of the image strip starts the image picker, whose result is faked below.
        images.getAdapter().getView(0, null, images).performClick();
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String n : new String[]{"a.jpg", "b.png"}) {
            // Temp files whose names end in the picked name and hold only that name as bytes. The
            // server URLs are expected to keep those extensions.
            items.add(new ImageItem(Files.write(Files.createTempFile("i", n), n.getBytes()).toString()));
        }
        // The picker's own intent is handed back with the library's item result code.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        click(a.findViewById(R.id.btn_create));
        // Item 1 of the audience dialog opens the contact picker, and its first contact is taken.
        EventPickContact picker = choose(a, 1, EventPickContact.class);
        ((ListView) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
        click(picker.findViewById(R.id.btn_done));
        posted(a, picker);

        JSONObject e = find(main, 1, "public", title);
        // Guests are the owner followed by the picked contact.
        assertEquals("10:00 11:00 None-Work [alice, bob]", fields(e));
        JSONArray urls = e.getJSONArray("images");
        // The images are stored in picking order, jpg then png.
        assertTrue(urls.getString(0).endsWith(".jpg") && urls.getString(1).endsWith(".png"));
        // bob's latest chat message carries the new event's id.
        assertEquals(e.getString("_id"), lastEventId("bob"));
    }

    @Test
    public void quickCreatePostsAPublicEventFromNowForTheWheelsLengthAndOpensToday() throws Exception {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        click(main.findViewById(R.id.add_event));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_quickEdit));
        // Wheel selections are by index: icon 1, time 2 and type 2. The assertions below expect
        // this time index to mean 90 minutes and this type index to mean do not disturb.
        Dialog pop = ShadowDialog.getLatestDialog();
        ((WheelView<?>) pop.findViewById(R.id.iconWheelView)).setSelection(1);
        ((WheelView<?>) pop.findViewById(R.id.timeWheelView)).setSelection(2);
        ((WheelView<?>) pop.findViewById(R.id.typeWheelView)).setSelection(2);
        click(pop.findViewById(R.id.btn_quick_create));
        // The toast and the list screen come only after the post returns, so this waits for the
        // start.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(main.getString(R.string.event_created), ShadowToast.getTextOfLatestToast());
        Intent list = shadowOf(main).getNextStartedActivity();
        // The class name and date_key are joined into one comparison: the list must open on today.
        assertEquals(EventsListActivity.class.getName() + day(0), list.getComponent().getClassName() + list.getStringExtra("date_key"));

        // The quick event's title is the work string.
        JSONObject e = find(main, 0, "public", main.getString(R.string.work));
        // The start is read from the server because it depends on the clock.
        LocalTime start = LocalTime.parse(e.getString("startTime"));
        // late in the evening it ends at 23:59, on its own day
        assertEquals(Math.min(90, ChronoUnit.MINUTES.between(start, LocalTime.of(23, 59))),
                ChronoUnit.MINUTES.between(start, LocalTime.parse(e.getString("endTime"))));
        assertTrue(fields(e).endsWith(" do not disturb [alice]"));

        TypeWheelItem type = new TypeWheelItem(main);
        // setText takes the label, a background drawable and a text colour resource. The label
        // view tagged 101 must take that colour.
        type.setText("t", R.drawable.rounded_event_five, R.color.text_green);
        assertEquals(main.getColor(R.color.text_green), ((TextView) type.findViewWithTag(101)).getCurrentTextColor());
    }

    @Test
    public void timedEventNeedsItsFieldsTimesInOrderAndAFutureStart() throws Exception {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        NewEventActivity a = open(main, R.id.rl_private);
        // A private event has no type row.
        assertEquals(View.GONE, a.findViewById(R.id.lin_event_type).getVisibility());
        // Creating with nothing filled in gives the missing-fields toast.
        create(a, R.string.event_filed_check);
        // Yesterday, 10:00 to 11:00.
        String title = fill(a, -1, 10, 11);
        // An end of 9:00, before the 10:00 start, is refused with a toast, leaving 11:00.
        pickTime(a, R.id.btn_end_time, 9);
        assertEquals(main.getString(R.string.time_check), ShadowToast.getTextOfLatestToast());
        // A start of 12:00, after the 11:00 end, is not kept either: the saved event still starts
        // at 10:00.
        pickTime(a, R.id.btn_start_time, 12);
        // The date is still yesterday, so create complains about the start time.
        create(a, R.string.event_time_check);
        // Moving to tomorrow makes the event valid.
        pickDate(a, 1);
        // a picture that cannot be sent: the event is saved all the same and the screen closes
        ImageUploadView images = a.findViewById(R.id.iv_load);
        images.getAdapter().getView(0, null, images).performClick();
        ArrayList<ImageItem> gone = new ArrayList<>();
        // A path to a file the test never creates.
        gone.add(new ImageItem("/gone.png"));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, gone));
        // Total chat messages before creating, to show afterwards that nothing is announced.
        int messages = messages();
        click(a.findViewById(R.id.btn_create));
        idleUntil(a::isFinishing);
        // The failure toast begins with the upload_failed text and may carry more after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.upload_failed)));
        JSONObject e = find(main, 1, "private", title);
        assertEquals("10:00 11:00 Work [alice]", fields(e));
        assertEquals(messages, messages());
    }

    @Test
    public void publicNoteToAGroupIsUntimedAndAnnouncedInTheGroupOnly() throws Exception {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        NewEventActivity a = open(main, R.id.rl_public);
        String title = fill(a, -1, 10, 11);
        // Switching to a note hides the time buttons.
        click(a.findViewById(R.id.rad_event));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_start_time).getVisibility());
        // A note without a title gets its own missing-field toast.
        field(a, R.id.event_title).setText("");
        create(a, R.string.event_filed_check_event);
        field(a, R.id.event_title).setText(title);
        // cp_oto gives the Out of Town type.
        click(a.findViewById(R.id.cp_oto));
        click(a.findViewById(R.id.btn_create));
        // Item 0 of the audience dialog opens the group picker.
        EventPickGroup picker = choose(a, 0, EventPickGroup.class);
        ((ListView) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
        int messages = messages();
        posted(a, picker);

        // Looked up on yesterday's date: the note is saved although that day has passed.
        JSONObject e = find(main, -1, "public", title);
        // Untimed, so start and end are empty and the line begins with two spaces. Three guests
        // are listed though only a group was picked.
        assertEquals("  Out of Town [alice, bob, carol] g100", fields(e) + " " + e.getString("groupId"));
        assertEquals(e.getString("_id"), lastEventId("g100"));
        // Exactly one new message, in the group.
        assertEquals(messages + 1, messages());
    }

    @Test
    public void backKeepsOrDropsTheDraft() throws Exception {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        NewEventActivity a = open(main, R.id.rl_private);
        field(a, R.id.event_title).setText("draft title");
        field(a, R.id.event_description).setText("draft text");
        // Back asks whether to keep the draft. The positive button keeps it, and the next form
        // starts from it.
        a.onBackPressed();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        a = open(main, R.id.rl_private);
        assertEquals("draft title draft text", field(a, R.id.event_title).getText() + " " + field(a, R.id.event_description).getText());
        a.onBackPressed();
        // The negative button drops the draft, so the next form is empty.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        a = open(main, R.id.rl_private);
        assertEquals("", field(a, R.id.event_title).getText().toString());
    }

    /** Opens the add button's chooser and takes the option with the given id. */
    private static NewEventActivity open(MainActivity main, int option) {
        click(main.findViewById(R.id.add_event));
        click(ShadowDialog.getLatestDialog().findViewById(option));
        return next(main, NewEventActivity.class);
    }

    /** A unique title, the date so many days from today, and whole-hour times. */
    private static String fill(Activity a, int days, int start, int end) {
        String title = "ne-" + System.nanoTime();
        field(a, R.id.event_title).setText(title);
        pickDate(a, days);
        pickTime(a, R.id.btn_start_time, start);
        pickTime(a, R.id.btn_end_time, end);
        return title;
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void create(Activity a, int toast) {
        click(a.findViewById(R.id.btn_create));
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T choose(Activity a, int item, Class<T> picker) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        return next(a, picker);
    }

    /** Hands the picker's result back and waits for the event to be posted. */
    private static void posted(Activity a, Activity picker) {
        // Robolectric does not deliver results between activities, so the picker's own result code
        // and intent are fed to the form by hand.
        shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idleUntil(a::isFinishing);
        // The form closes with RESULT_OK once the event is posted.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static void pickTime(Activity a, int button, int hour) {
        click(a.findViewById(button));
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the hour with zero minutes in the dialog before confirming.
        d.updateTime(hour, 0);
        click(d.getButton(TimePickerDialog.BUTTON_POSITIVE));
    }

    /** Taps the day so many days from today in the date dialog, turning its months first. */
    private static void pickDate(Activity a, int days) {
        click(a.findViewById(R.id.btn_time));
        // The date dialog's root view: child 0 is the header with the month arrows, and child 2 is
        // the day grid.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        LocalDate now = LocalDate.now(), d = now.plusDays(days);
        // Month steps between the two first-of-months. Each step clicks the header's child 2 going
        // forward or child 0 going back, moving m one step toward zero. Example: on 31 January,
        // plusDays(1) is 1 February, so m is 1 and one forward click is made.
        for (long m = ChronoUnit.MONTHS.between(now.withDayOfMonth(1), d.withDayOfMonth(1)); m != 0; m -= Long.signum(m)) {
            click(((ViewGroup) picker.getChildAt(0)).getChildAt(m > 0 ? 2 : 0));
        }
        View grid = picker.getChildAt(2);
        // Zero-based cell in a Sunday-first grid. getValue is 1 for Monday up to 7 for Sunday, so
        // % 7 maps Sunday to 0. Example: a 1st on a Wednesday (3), with day 10, gives cell 12,
        // which is row 1, column 5.
        int cell = d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
        // Only an up event is sent, at the centre of the cell, on a 7 by 6 grid.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (cell % 7 + 0.5f) * grid.getWidth() / 7, (cell / 7 + 0.5f) * grid.getHeight() / 6, 0));
    }

    private static String day(int days) {
        // ISO form, yyyy-MM-dd, as the server queries use.
        return LocalDate.now().plusDays(days).toString();
    }

    /** alice's event of that day, type and title, through the app's request layer. */
    private static JSONObject find(Activity a, int days, String type, String title) throws Exception {
        JSONObject[] got = new JSONObject[1];
        // Asks for that day's events where alice is a guest, filtered by calendar type; the title
        // is then matched exactly.
        new CuHttp(a).HttpRequest(0, new JSONObject(), "event?date=" + day(days) + "&guest=alice&calendarType=" + type, r -> got[0] = r);
        idleUntil(() -> got[0] != null);
        JSONArray all = got[0].getJSONArray("events");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("eventTitle").equals(title)) {
                return all.getJSONObject(i);
            }
        }
        // A missing event fails the test with the title in the message.
        throw new AssertionError("no event " + title);
    }

    /** Times, type tag and guests of a posted event. */
    private static String fields(JSONObject e) throws Exception {
        ArrayList<String> guests = new ArrayList<>();
        JSONArray all = e.getJSONArray("guestStatus");
        for (int i = 0; i < all.length(); i++) {
            guests.add(all.getJSONObject(i).getString("guest"));
        }
        // Example: '10:00 11:00 Work [alice]'. The list's toString gives the bracketed guests.
        return e.getString("startTime") + " " + e.getString("endTime") + " " + e.getString("eventType") + " " + guests;
    }

    private static String lastEventId(String conversation) {
        // Throws if there is no conversation with that id, and gives an empty string when the last
        // message has no eventId.
        return EMClient.getInstance().chatManager().getConversation(conversation).getLastMessage().getStringAttribute("eventId", "");
    }

    private static int messages() {
        int n = 0;
        // Sums the messages across every conversation the chat client holds.
        for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
            n += c.getAllMessages().size();
        }
        return n;
    }
}
