// Part of the Firebase Cloud Messaging stand-in (see FirebaseMessagingService): one message as
// the push host delivers it.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final String messageId;
    private final Notification notification;
    private final Map<String, String> data;

    /**
     * The notification is null for a data-only message.
     */
    public RemoteMessage(String messageId, Notification notification, Map<String, String> data) {
        this.messageId = messageId;
        this.notification = notification;
        this.data = Collections.unmodifiableMap(data);
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The message's data payload; empty when it has none.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * The notification part of a message: its title and body.
     */
    public static class Notification {
        private final String title;
        private final String body;

        /**
         * Title and body show only through toString, whereas Firebase's Notification exposes them
         * through getTitle and getBody.
         */
        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Notification { title = " + title + ", body = " + body + " }";
        }
    }
}
