/*
 * Stand-in for Firebase Cloud Messaging's message (see FirebaseMessagingService): its notification is
 * null when the push carries no title or body.
 */
package com.google.firebase.messaging;

import android.content.Intent;

/**
 * Sender, title and body are read from the intent's extras when the message is built, and a title
 * or a body alone still gives a notification.
 */
public class RemoteMessage {
    private final String from;
    private final Notification notification;

    RemoteMessage(Intent intent) {
        from = intent.getStringExtra("from");
        String title = intent.getStringExtra("gcm.notification.title");
        String body = intent.getStringExtra("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
