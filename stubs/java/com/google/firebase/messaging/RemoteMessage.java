// A plain local stand-in for Google's Firebase library class of this name, not the real one.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * One push message: its sender, its data and its notification body, if any.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(String from, Map<String, String> data, String body) {
        this.from = from;
        this.data = data;
        this.notification = body == null ? null : new Notification(body);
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

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
