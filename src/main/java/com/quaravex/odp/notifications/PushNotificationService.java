package com.quaravex.odp.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import co.za.vodacom.android.app.music.R;

import com.quaravex.odp.MainActivity;
import com.quaravex.odp.util.PackageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds and shows a notification for a received push payload, downloading its image if one is given.
 */
public class PushNotificationService
        extends IntentService {

    /**
     * The system needs a no-argument constructor to create the service. The class name also names
     * the worker thread.
     */
    public PushNotificationService() {
        this(PushNotificationService.class.getName());
    }

    public PushNotificationService(final String name) {
        super(name);
    }


    public static Intent createIntent(final Context applicationContext,
            final NotificationPayload notificationPayload) {
        final Intent intent = new Intent(applicationContext, PushNotificationService.class);
        // The key must match the one read back in onHandleIntent.
        intent.putExtra("response", notificationPayload);
        return intent;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            final NotificationPayload payload = (NotificationPayload) intent.getSerializableExtra("response");
            Bitmap picture = null;
            if (payload.getImgUrl() != null) {
                final URL url = new URL(payload.getImgUrl());
                // onHandleIntent runs on the IntentService worker thread, so this blocking
                // download does not stall the main thread. A failed download leaves the
                // notification without its picture.
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    final InputStream inputStream = connection.getInputStream();
                    try {
                        picture = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.d("ODP", "Image download error ", e);
                } finally {
                    connection.disconnect();
                }
            }
            final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            final Intent activityIntent = MainActivity.createIntent(getApplicationContext(), payload.getContent(), "PushNotificationIntent");
            // The payload's own number is the request code, so each notification gets its own
            // PendingIntent. Reusing a code with FLAG_UPDATE_CURRENT would replace the extras of
            // the earlier notification's intent.
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), payload.getNotificationId(), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationCompat.BigPictureStyle bigPictureStyle =
                    picture != null ?
                            new NotificationCompat.BigPictureStyle()
                                    .setBigContentTitle(getApplicationContext().getString(R.string.app_name))
                                    .setSummaryText(payload.getNotificationText())
                                    .bigPicture(picture) :
                            null;
            final NotificationCompat.Builder builder = PackageUtils.createNotificationBuilder(getApplicationContext())
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.app_name))
                    .setContentText(payload.getNotificationText())
                    .setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_launcher : R.drawable.material_notification_icon)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color_tint));
            // The big picture style is set only when an image was downloaded and decoded.
            if (bigPictureStyle != null) {
                builder.setStyle(bigPictureStyle);
            }
            final Notification notification = builder.build();
            // The id is the same payload number, so a later message adds a new notification instead
            // of replacing the previous one.
            notificationManager.notify(payload.getNotificationId(), notification);
        } catch (IOException e) {
            Log.d("ODP", "Image download error ", e);
        }
    }
}
