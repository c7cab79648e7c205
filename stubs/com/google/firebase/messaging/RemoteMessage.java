/*
 * Returns exactly the sender, data map and notification given to its constructor, while the real
 * Firebase class is constructed from a Bundle.
 */
package com.google.firebase.messaging;

import java.util.Map;

/** Stand-in for Firebase Messaging's message: sender, data, and a notification that a data-only message lacks. */
public class RemoteMessage {
    final String from;
    final Map<String, String> data;
    final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        final String title;
        final String body;

        public Notification(String title, String body) {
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
