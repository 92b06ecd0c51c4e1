/*
 * Carries one push message's text, image URL, content, campaign id and content type, read from
 * Intent string extras, plus a process-wide sequence number. Being Serializable lets it travel as
 * an Intent extra to PushNotificationService, which uses the number as both notification id and
 * PendingIntent request code.
 */
package com.quaravex.odp.notifications;

import android.content.Intent;

import java.io.Serializable;

public class NotificationPayload
        implements Serializable {

    /**
     * Counts payloads built in this process; each payload keeps its number as its notification id.
     * Static fields are not serialized, so it restarts at 0 with the process.
     */
    private static int instanceCount = 0;
    private final String contentKey = "content";
    private final String imgUrlKey = "imgUrl";
    private final String notificationTextKey = "notificationText";
    private final String campaignIdKey = "campaignId";
    private final String contentTypeKey = "contentType";
    private final String gcmBodyKey = "gcm.notification.body";

    private String notificationText;
    private String imgUrl;
    private String content;
    private String campaignId;
    private String contentType;
    private final int notificationId;

    public NotificationPayload() {
        // Both constructors pass through here, so the first payload gets 1, the second 2, and so
        // on.
        notificationId = ++instanceCount;
    }

    public NotificationPayload(final Intent intent) {
        this();
        // A null intent leaves every field null but still uses up an id.
        if (intent == null) {
            return;
        }
        notificationText = intent.getStringExtra(notificationTextKey);
        if (notificationText == null) {
            // Falls back to the notification body when the message has no notificationText data
            // key.
            notificationText = intent.getStringExtra(gcmBodyKey);
        }
        imgUrl = intent.getStringExtra(imgUrlKey);
        content = intent.getStringExtra(contentKey);
        campaignId = intent.getStringExtra(campaignIdKey);
        contentType = intent.getStringExtra(contentTypeKey);
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }
}
