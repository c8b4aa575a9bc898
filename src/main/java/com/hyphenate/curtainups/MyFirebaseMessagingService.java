package com.hyphenate.curtainups;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hyphenate.curtainups.utils.EMNotificationManager;
import com.hyphenate.curtainups.utils.MySPEdit;

/**
 * Push receiver: a push becomes a system notification, a new device token is stored.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        EMNotificationManager.getInstance(this).sendNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        MySPEdit.getInstance(this).setDeviceToken(token);
    }
}
