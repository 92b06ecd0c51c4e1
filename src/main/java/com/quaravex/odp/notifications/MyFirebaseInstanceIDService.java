/*
 * Receives push messages and, only when the push_notification_is_enabled boolean resource is true,
 * turns each non-null message into a NotificationPayload and starts PushNotificationService with
 * it, which builds and shows the notification. When the flag is false, the message is dropped
 * without any handling. Refreshed tokens are logged and passed to sendRegistrationToServer.
 */
package com.quaravex.odp.notifications;

import android.content.Intent;
import android.util.Log;

import co.za.vodacom.android.app.music.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM messages and token refreshes and hands received messages to {@link PushNotificationService}.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private void handleRemoteMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        // The payload reads its fields from the extras of the message's Intent form.
        final NotificationPayload notificationPayload =
                new NotificationPayload(remoteMessage.toIntent());
        final Intent intent = PushNotificationService.createIntent(getApplicationContext(), notificationPayload);
        getApplicationContext().startService(intent);
    }

    @Override
    public void onNewToken(String token) {
        Log.d("ODP", "MyFirebaseIIDService -> Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (getApplicationContext().getResources().getBoolean(R.bool.push_notification_is_enabled)) {
            super.onMessageReceived(remoteMessage);
            handleRemoteMessage(remoteMessage);
        }
    }

    private void sendRegistrationToServer(final String token) {
    }
}
