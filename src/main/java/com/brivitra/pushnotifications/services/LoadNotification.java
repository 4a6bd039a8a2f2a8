/*
 * Messages of the "Epic.Mobile.PushNotifications.LoadNotification" call: the id of the
 * notification to load, and the reply: that notification.
 */
package com.brivitra.pushnotifications.services;

public final class LoadNotification {
    private LoadNotification() {
    }

    public static class Request {
        private String notificationID;

        public void setNotificationID(String notificationID) {
            this.notificationID = notificationID;
        }
    }

    public static class Response {
        private PushNotification notification;

        public PushNotification getNotification() {
            return notification;
        }
    }
}
