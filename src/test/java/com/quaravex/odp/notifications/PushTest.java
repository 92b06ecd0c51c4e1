/*
 * Sends push messages along the path FCM uses: a MESSAGING_EVENT intent resolves to
 * MyFirebaseInstanceIDService, which starts PushNotificationService, which posts the notification.
 * The tests check the notification's text and big picture, and check that its content intent opens
 * MainActivity on the rebuilt page and logs the click under tag FA.
 */
package com.quaravex.odp.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quaravex.odp.MainActivity;
import com.quaravex.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a message as FCM does, to the service that the manifest names for it, and posts its notification. */
    private Notification deliver(Intent message) {
        // The action and package must be set for the manifest lookup to find the service; the
        // assert fails if the manifest entry changes.
        message.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseInstanceIDService.class.getName(), app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, message).create().startCommand(0, 1);
        // The message service hands the work on by starting another service, which must be
        // PushNotificationService.
        StubServerRule.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), show.getComponent().getClassName());

        // Counting the notifications first makes the wait end only on a new one; the last in the
        // list is taken as the newest.
        int before = shadowOf(notifications).getAllNotifications().size();
        Robolectric.buildService(PushNotificationService.class, show).create().startCommand(0, 1);
        StubServerRule.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() > before);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void aMessageBecomesANotificationThatOpensItsPageAndTracksTheClick() {
        Notification notification = deliver(new Intent()
                .putExtra("notificationText", "New album out")
                .putExtra("imgUrl", "http://127.0.0.1/images/push.png")
                .putExtra("content", "http://127.0.0.1/pages/article1.html?utm_campaign=push&ref=1"));
        assertEquals("ODP", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New album out", notification.extras.getString(Notification.EXTRA_TEXT));
        // The key set serves as the failure message, showing which extras were set.
        assertTrue(notification.extras.keySet().toString(), notification.extras.containsKey(Notification.EXTRA_PICTURE));

        // The intent saved in the PendingIntent is opened directly, as a tap would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        StubServerRule.advance(0);
        // utm_campaign=push is kept, ref=1 is dropped, and odp_version and utm_source=odp_app are
        // added.
        assertEquals("http://127.0.0.1/pages/article1.html?odp_version=2.0.22&utm_source=odp_app&utm_campaign=push",
                shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("PC=Push_Notification;")
                && log.msg.contains("PT=Push_Notification_Clicked;") && log.msg.contains("CN=PushNotificationIntent;")));
    }

    @Test
    public void aMessageWithoutImageOrWithAnUnreachableOneHasNoBigPictureAndGcmBodyIsTheFallback() {
        // Without notificationText, gcm.notification.body becomes the text, and without imgUrl no
        // big picture is set.
        Notification notification = deliver(new Intent()
                .putExtra("gcm.notification.body", "Plain news")
                .putExtra("content", "http://127.0.0.1/pages/article2.html"));
        assertEquals("Plain news", notification.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(notification.extras.containsKey(Notification.EXTRA_PICTURE));

        // An image URL that cannot be loaded still produces the notification, only without a
        // picture.
        notification = deliver(new Intent()
                .putExtra("notificationText", "Image gone")
                .putExtra("imgUrl", "http://127.0.0.1/images/missing.png")
                .putExtra("content", "http://127.0.0.1/pages/article2.html"));
        assertEquals("Image gone", notification.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(notification.extras.containsKey(Notification.EXTRA_PICTURE));
    }
}
