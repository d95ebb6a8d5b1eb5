// Stand-in for firebase-messaging's RemoteMessage: the data pairs, and the notification part from the
// "gcm.notification.title" and "gcm.notification.body" keys of the bundle it is made from.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only keys starting "gcm." or "google." are left out here, while Firebase also leaves
            // "from", "message_type" and "collapse_key" out of getData.
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && value != null) {
                data.put(key, value.toString());
            }
        }
        String title = bundle.getString("gcm.notification.title"), body = bundle.getString("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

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
