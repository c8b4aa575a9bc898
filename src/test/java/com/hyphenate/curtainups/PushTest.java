/*
 * Robolectric tests of MyFirebaseMessagingService: a data push is turned into a notification,
 * which is read back through the shadow NotificationManager, and a new device token is stored in
 * MySPEdit. The service is built with Robolectric.setupService and its callbacks are called
 * directly, with nothing delivered by Firebase.
 */
package com.hyphenate.curtainups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.hyphenate.curtainups.ui.MainActivity;
import com.hyphenate.curtainups.ui.calendar.EventDetailActivity;
import com.hyphenate.curtainups.utils.MySPEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** Job 13: a push becomes a notification, a new device token is kept. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * All notifications posted so far, read from Robolectric's shadow of the system
     * NotificationManager.
     */
    private static List<Notification> shown(Context context) {
        ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        return nm.getAllNotifications();
    }

    @Test
    public void pushWithEventShowsItsTitlesAndNewTokenIsKept() {
        MainActivity main = TestSupport.signIn("alice", "alice123");
        // The manifest is expected to route the MESSAGING_EVENT action in this package to
        // MyFirebaseMessagingService as its first match.
        List<ResolveInfo> services = main.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(main.getPackageName()), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("eventId", "e9")
                .addData("title", "Reminder").addData("eventTitle", "Picnic").build());
        // The first notification shown takes its title and text from the push's title and
        // eventTitle data.
        Notification n = shown(main).get(0);
        assertEquals("Reminder", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Picnic", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // tapping it opens the event's detail page
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The class name and eventId are joined into one string, so a single assert checks both.
        assertEquals(EventDetailActivity.class.getName() + " e9", tap.getComponent().getClassName() + " " + tap.getStringExtra("eventId"));

        service.onNewToken("token-9");
        // The new token is saved as MySPEdit's device token.
        assertEquals("token-9", MySPEdit.getInstance(main).getDeviceToken());
    }

    @Test
    public void pushWithoutEventShowsPackageNameAndEachPushKeepsItsOwnId() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Two pushes with no eventId, title or eventTitle.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("note", "a").build());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("note", "b").build());
        List<Notification> all = shown(service);
        // Both are still listed, so the second push does not replace the first.
        assertEquals(2, all.size());
        for (Notification n : all) {
            // With no title in the data the package name is used, and the text is left empty.
            assertEquals(service.getPackageName(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertTrue(TextUtils.isEmpty(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
    }
}
