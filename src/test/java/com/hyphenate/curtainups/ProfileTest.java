/*
 * Robolectric tests drive the me tab, the profile edit screen and another user's profile screen
 * through real activities against the local AppServer. Each test signs in through
 * TestSupport.signIn and follows each started activity with next. Network answers arrive on other
 * threads, so the tests wait on the main looper with idleUntil or settle. Tests that write data
 * use user names built from System.nanoTime in base 36, so repeated runs against the same server
 * do not collide. The private helpers read and set text, confirm dialogs, call the server through
 * CuHttp and wait for the answer, make PNG files, and answer the image picker. One helper builds
 * an event that two users can see, and another opens profiles from its guest lists.
 */
package com.hyphenate.curtainups;

import static com.hyphenate.curtainups.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.curtainups.cache.UserCacheManager;
import com.hyphenate.curtainups.db.UserDao;
import com.hyphenate.curtainups.ui.*;
import com.hyphenate.curtainups.ui.calendar.EventDetailActivity;
import com.hyphenate.easeui.utils.CuHttp;
import com.hyphenate.easeui.utils.EaseUserUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import stubserver.AppServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/** Jobs 9-11: the me tab, editing the profile, another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** As on a device: Picasso's provider made at start, Retrofit answering on the main thread (it reads the VM name). */
    @Test
    public void meTabShowsProfileAndOpensItsScreens() {
        // Alice is expected to exist on the server with a filled profile, which the asserts below
        // read back after the me tab loads it.
        MainActivity main = signIn("alice", "alice123");
        click(main.findViewById(R.id.btn_tab_me));
        // City and tv_sap are both filled from network answers, so both are waited for before the
        // other fields are read.
        idleUntil(() -> text(main, R.id.user_city).equals("Toronto") && !text(main, R.id.tv_sap).isEmpty());
        assertEquals("Alice Smith", text(main, R.id.user_username));
        assertEquals("Female", text(main, R.id.user_gender));
        assertEquals("1990-04-12", text(main, R.id.user_dateOfBirth));
        assertEquals("5550101", text(main, R.id.user_phone));

        click(main.findViewById(R.id.btn_manual));
        UserManualActivity manual = next(main, UserManualActivity.class);
        assertEquals("操作手册", text(manual, R.id.tv_web_title));
        // Only the URL's ending is checked, because its host comes from the curtainups.host
        // property, which points at a server on a free port.
        assertTrue(shadowOf((WebView) manual.findViewById(R.id.tv_manual)).getLastLoadedUrl().endsWith("/userManual"));

        click(main.findViewById(R.id.lin_feedback));
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        // Sending while the message is still empty is expected to give only the empty-message
        // toast.
        click(feedback.findViewById(R.id.btn_send));
        assertEquals(feedback.getString(R.string.ui1_empty_message), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_message, "nice app");
        click(feedback.findViewById(R.id.btn_send));
        // After a real send the screen finishes once the server answers, and the sent toast is
        // read only after that.
        idleUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.ui1_sent), ShadowToast.getTextOfLatestToast());

        click(main.findViewById(R.id.tv_setting));
        // peek leaves the intent in place, so next can still start the settings screen; the kept
        // intent is used later to hand the logout result back to main.
        Intent toSettings = shadowOf(main).peekNextStartedActivityForResult().intent;
        click(next(main, SettingsActivity.class).findViewById(R.id.btn_logout));
        assertNull(EMClient.getInstance().getCurrentUser());
        // Delivering RESULT_LOGOUT to main, as the settings screen would on returning, is what
        // makes main open LoginActivity.
        shadowOf(main).receiveResult(toSettings, SettingsActivity.RESULT_LOGOUT, null);
        next(main, LoginActivity.class);
    }

    @Test
    public void editProfileScalesAvatarUploadsItFirstAndTabReloads() throws Exception {
        // A new user per run, so the profile starts with no name and no avatar left from earlier
        // runs.
        String user = "e" + Long.toString(System.nanoTime(), 36);
        MainActivity main = signIn(user, "pw");
        click(main.findViewById(R.id.btn_tab_me));
        click(main.findViewById(R.id.btn_save));
        // Kept so that a result can be handed back to main at the end, which triggers the tab's
        // reload.
        Intent toEdit = shadowOf(main).peekNextStartedActivityForResult().intent;
        UserProfileEditActivity edit = next(main, UserProfileEditActivity.class);
        // Lets the edit screen's own load finish before fields are typed, so its answer is applied
        // first.
        settle();
        click(edit.findViewById(R.id.btn_save));
        // With no name typed, saving is refused with this toast.
        assertEquals("请填写姓名后保存", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.user_firstname, "Ann");
        type(edit, R.id.user_lastname, "Lee");
        click(edit.findViewById(R.id.rb_male));
        click(edit.findViewById(R.id.user_dateOfBirth));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January; the field shows the month plus
        // one and no zero padding, which gives 2001-1-5.
        date.updateDate(2001, 0, 5);
        click(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("2001-1-5", text(edit, R.id.user_dateOfBirth));

        // an item the media store has no row for is taken by its URI's path, without a crash
        pick(edit, Uri.parse("content://media/external/images/media/7"));

        // a picture that fits is sent as it is, before the fields: once gone, nothing is saved
        File small = picture(150, 150);
        // The 150x150 picture is small enough to be sent without scaling.
        pick(edit, Uri.fromFile(small));
        // Deleting the file after it is picked but before saving leaves the upload nothing to
        // read.
        small.delete();
        click(edit.findViewById(R.id.btn_save));
        settle();
        // The screen staying open shows that the failed upload also stopped the field save.
        assertFalse(edit.isFinishing());

        // A 1000x500 picture is expected to be scaled to fit: dividing both sides by 5 keeps the
        // 2:1 shape and gives 200x100, written to myTmpDir/tmp.png on external storage.
        pick(edit, Uri.fromFile(picture(1000, 500)));
        Bitmap scaled = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/myTmpDir/tmp.png");
        assertEquals("200x100", scaled.getWidth() + "x" + scaled.getHeight());
        // a server that answers with an error (here one that does not know the user) changes nothing
        String avatar = UserCacheManager.get(user).getAvatar();
        // A second server starts empty on a free port; pointing the host property at it sends the
        // next save there.
        AppServer other = AppServer.start(0);
        System.setProperty("curtainups.host", "localhost:" + other.getPort());
        click(edit.findViewById(R.id.btn_save));
        // The toast is the upload_failed string with the status code appended straight after it.
        idleUntil(() -> (edit.getString(R.string.upload_failed) + 404).equals(ShadowToast.getTextOfLatestToast()));
        other.stop();
        // server() creates the shared server only once; here it resets the host property to that
        // server and sets up the Picasso provider again.
        server();
        settle();
        // The cached avatar from before the failed save is kept.
        assertEquals(avatar, UserCacheManager.get(user).getAvatar());
        assertFalse(edit.isFinishing());
        click(edit.findViewById(R.id.btn_save));
        idleUntil(edit::isFinishing);
        // A successful save puts the server's https URL for the uploaded png in the user cache.
        assertTrue(UserCacheManager.get(user).getAvatar().matches("https://.*/images/.+\\.png"));

        // Even a cancelled result is expected to make the me tab reload, which the wait for the
        // new name shows.
        shadowOf(main).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
        idleUntil(() -> text(main, R.id.user_username).equals("Ann Lee"));
        assertEquals("Male", text(main, R.id.user_gender));
        click(main.findViewById(R.id.btn_save));
        UserProfileEditActivity again = next(main, UserProfileEditActivity.class);
        // The second edit screen loads the saved fields from the server, so the date is waited for
        // rather than read at once.
        idleUntil(() -> text(again, R.id.user_dateOfBirth).equals("2001-1-5"));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_male)).isChecked());
    }

    @Test
    public void contactGetsChatCallsReportAndDelete() throws Exception {
        // One run-unique suffix serves both users, so both are new to the server each time.
        String s = Long.toString(System.nanoTime(), 36), owner = "o" + s;
        EventDetailActivity detail = eventSeenBy(owner, "v" + s);
        // Row 0 of the going list is expected to be the event's owner, who is the viewer's
        // contact.
        ToChatUserProfile profile = profileOf(detail, R.id.rc_going, 0);
        assertEquals(owner, text(profile, R.id.user_name));
        // For an existing contact the add-friend button is hidden and the block button is shown.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_add_friend).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_move_to_black_list).getVisibility());
        click(profile.findViewById(R.id.lin_chat));
        // The chat screen is opened for the owner through its userId extra.
        assertEquals(owner, next(profile, ChatActivity.class).getIntent().getStringExtra("userId"));
        click(profile.findViewById(R.id.lin_call));
        next(profile, VoiceCallActivity.class);
        click(profile.findViewById(R.id.lin_video));
        next(profile, VideoCallActivity.class);
        click(profile.findViewById(R.id.btn_report));
        next(profile, ReportActivity.class);

        click(profile.findViewById(R.id.btn_delete_contact));
        // Deleting asks for confirmation in an AlertDialog, and confirm presses its positive
        // button.
        confirm();
        idleUntil(profile::isFinishing);
        // The contact is expected to be gone from the server's list, from the local UserDao table
        // and from DemoHelper's in-memory list.
        assertFalse(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(owner));
        assertFalse(new UserDao(profile).getContactList().containsKey(owner));
        assertFalse(DemoHelper.getInstance().getContactList().containsKey(owner));
    }

    @Test
    public void strangerGetsAddFriendThenCanBeBlocked() throws Exception {
        String s = Long.toString(System.nanoTime(), 36), viewer = "v" + s;
        EventDetailActivity detail = eventSeenBy("o" + s, viewer);
        // Row 1 of the unread list is dave, the other guest, who is not yet the viewer's contact.
        ToChatUserProfile profile = profileOf(detail, R.id.rc_unread, 1);
        idleUntil(() -> text(profile, R.id.user_city).equals("London"));
        assertEquals("Dave Brown", text(profile, R.id.user_username));
        assertEquals("Male", text(profile, R.id.user_gender));
        // A stranger is shown none of the chat and call buttons, the delete button or the block
        // button.
        for (int id : new int[]{R.id.lin_interact_btns, R.id.btn_delete_contact, R.id.btn_move_to_black_list}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
        click(profile.findViewById(R.id.btn_add_friend));
        idleUntil(() -> profile.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast()));
        // The server's contact list holds dave right after the request, with no acceptance step in
        // the test.
        assertTrue(EMClient.getInstance().contactManager().getAllContactsFromServer().contains("dave"));

        // Reopening the same row gives a profile built with dave now a contact, so the block
        // button is available.
        ToChatUserProfile contact = profileOf(detail, R.id.rc_unread, 1);
        click(contact.findViewById(R.id.btn_move_to_black_list));
        confirm();
        idleUntil(() -> EMClient.getInstance().contactManager().getBlackListUsernames().contains("dave"));
        assertTrue(contact.isFinishing());
        // The confirm dialog is dismissed once the block is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Method 0 is Volley's GET and 1, used elsewhere here, is POST; for this pair the server
        // is expected to answer status "true".
        assertEquals("true", call(contact, 0, "blockUser?username=" + viewer + "&blockUsername=dave", new JSONObject()).getString("status"));
    }

    @Test
    public void tabsLeftBeforeTheirAnswersArrive() throws Exception {
        // A new user with no events, so tv_sap is expected to read 0.
        String user = "t" + Long.toString(System.nanoTime(), 36);
        MainActivity main = signIn(user, "pw");
        // An event for today with empty start and end times, created through a POST before the
        // tabs are opened.
        call(main, 1, "event", new JSONObject().put("owner", user).put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("startTime", "").put("endTime", "").put("eventTitle", "t").put("description", "d")
                .put("eventType", "Work").put("calendarType", "private").put("guests", ""));
        // Each switch is applied at once with executePendingTransactions while the looper is not
        // run, so the first two tabs are replaced before their network answers are handled.
        for (int tab : new int[]{R.id.btn_tab_me, R.id.btn_tab_calendar, R.id.btn_tab_me}) {
            main.findViewById(tab).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // settle lets those late answers arrive for fragments that are gone, and the test fails if
        // handling them throws.
        settle();
        // The final me tab's answer is what fills tv_sap.
        idleUntil(() -> text(main, R.id.tv_sap).equals("0"));
    }

    @Test
    public void nickFallbacksAndTruncation() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // With a limit of 5, "Abcdefgh Ij" is cut to its first five characters and "..." is
        // appended, which gives "Abcde...".
        UserCacheManager.save("n1", "Abcdefgh Ij", "");
        EaseUserUtils.setUserNick("n1", view, 5);
        assertEquals("Abcde...", view.getText().toString());
        // A nick that is only a space counts as blank, so the full-nick setter falls back to the
        // user id.
        UserCacheManager.save("n2", " ", "");
        EaseUserUtils.setUserNickFull("n2", view);
        assertEquals("n2", view.getText().toString());
        // The Admin id is shown with a fixed name instead of a cached nick.
        EaseUserUtils.setUserNick("Admin", view);
        assertEquals("密友-系统信使", view.getText().toString());
    }

    /**
     * Reads a view's current text as a String; the view must be a TextView or a subclass of it.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events and no change of focus.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Presses the positive button of the most recently shown dialog, which must be an AlertDialog.
     */
    private static void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Sends one request through CuHttp and runs the main looper until its callback has run; the
     * one-element array lets the lambda store the answer. A null answer leaves the slot null, so
     * the wait then ends only by timing out.
     */
    private static JSONObject call(Activity a, int method, String path, JSONObject body) {
        JSONObject[] out = {null};
        new CuHttp(a).HttpRequest(method, body, path, r -> out[0] = r);
        idleUntil(() -> out[0] != null);
        return out[0];
    }

    /**
     * An all-black RGB image of the given size, written as a PNG to a new temp file with ImageIO.
     */
    private static File picture(int w, int h) throws Exception {
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /**
     * Clicking the avatar starts the image picker for a result, and that request is taken and
     * answered with RESULT_OK and the given URI as its data.
     */
    private static void pick(Activity edit, Uri picked) {
        click(edit.findViewById(R.id.user_head_avatar));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    /** Today's event by the owner (the viewer's contact) for the viewer and dave, opened from its chat card. */
    private static EventDetailActivity eventSeenBy(String owner, String viewer) throws Exception {
        // The owner signs in first, adds the viewer as a contact and creates a public event for
        // today that lists the viewer and dave as guests, separated by a space.
        MainActivity main = signIn(owner, "pw");
        EMClient.getInstance().contactManager().addContact(viewer, "");
        JSONObject event = new JSONObject().put("owner", owner).put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("startTime", "10:00").put("endTime", "11:00").put("eventTitle", "t")
                .put("description", "d").put("eventType", "Work").put("calendarType", "public").put("guests", viewer + " dave");
        // A text message to the viewer carries the new event's id in its eventId attribute.
        EMMessage card = EMMessage.createTxtSendMessage("t", viewer);
        card.setAttribute("eventId", call(main, 1, "event", event).getString("eventId"));
        EMClient.getInstance().chatManager().sendMessage(card);

        // Signing in as the viewer replaces the owner's session, and the first conversation in the
        // chats list is expected to be the owner's.
        main = signIn(viewer, "pw");
        click(main.findViewById(R.id.btn_tab_chats));
        ((ListView) main.findViewById(R.id.lv_contacts)).performItemClick(null, 0, 0);
        ChatActivity chat = next(main, ChatActivity.class);
        ListView rows = chat.findViewById(R.id.list);
        // Row 0's view is built through the adapter and clicked, instead of relying on the list's
        // laid-out children.
        rows.getAdapter().getView(0, null, rows).performClick();
        return next(chat, EventDetailActivity.class);
    }

    private static ToChatUserProfile profileOf(EventDetailActivity detail, int list, int row) {
        RecyclerView people = detail.findViewById(list);
        // Waits until the list has more than row children, since its rows are filled from a
        // network answer.
        idleUntil(() -> people.getChildCount() > row);
        click(people.getChildAt(row).findViewById(R.id.avatar));
        return next(detail, ToChatUserProfile.class);
    }
}
