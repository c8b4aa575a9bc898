package com.hyphenate.curtainups.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds and posts a system notification for each Firebase message. The class is a process-wide
 * singleton over the application context. A static counter hands out an id per message, and that
 * id serves both as the notification id and as the PendingIntent request code. A message with an
 * eventId opens the event detail screen; any other message opens the app's launch activity.
 */
public class EMNotificationManager {
    private static final String TAG = "NotificationManager";

    private static EMNotificationManager instance;
    /**
     * Static, so ids keep rising across calls. The first id handed out is 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    private Context context;

    /**
     * Used as both the channel id and its user-visible name.
     */
    final String CHANNEL_ID = "CurtainUps Events";


    private NotificationManager notificationManager = null;

    private EMNotificationManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 获取通知的Id号
     */
    public static int getID() {
        // Atomic increment, so concurrent callers never receive the same id.
        return idCounter.incrementAndGet();
    }

    /**
     * Creation is guarded by the class lock, so only one instance is built even under concurrent
     * first calls. Later calls ignore their context argument.
     */
    public static EMNotificationManager getInstance(Context context) {
        synchronized (EMNotificationManager.class) {
            if (instance == null) {
                // Keeps the application context rather than the caller's, so the singleton never
                // holds on to an activity.
                instance = new EMNotificationManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 推送通知
     */
    public void sendNotification(RemoteMessage remoteMessage) {
        try {
            int notifyID = getID();
            String packageName = context.getApplicationInfo().packageName;

            Uri defRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // A distinct request code per notification keeps each PendingIntent separate, so
            // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyID, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Without an eventId key, the title is the package name, the text is empty and tapping
            // opens the launcher.
            String title = packageName;
            String stringContent = "";
            // Only the presence of eventId is checked. A missing title or eventTitle then arrives
            // as null and shows as empty.
            if (remoteMessage.getData().containsKey("eventId")){
                title=remoteMessage.getData().get("title");
                stringContent=remoteMessage.getData().get("eventTitle");
                // Loaded by name; if the class is not found, the catch below swallows the error
                // and no notification is posted.
                Intent intent = new Intent (context, Class.forName("com.hyphenate.curtainups.ui.calendar.EventDetailActivity"));

                intent.putExtra("eventId", remoteMessage.getData().get("eventId"));
                // Tapping it opens the event's detail page instead of the launcher.
                contentIntent = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            }

            Notification notification;
            // From Android O every notification needs a channel. Creating one that already exists
            // with this id makes no change, so repeating the call per message is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(channel);

                notification = new Notification.Builder(context)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setSound(defRingtoneUri)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(stringContent)
                        .setChannelId(CHANNEL_ID)
                        .setContentIntent(contentIntent).build();
            } else {
                notification = new Notification.Builder(context)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setSound(defRingtoneUri)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(stringContent)
                        .setContentIntent(contentIntent).build();
            }

            // Each message gets a new id, so notifications stack rather than replacing one
            // another.
            notificationManager.notify(notifyID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
