/*
 * A push notification as the server describes it (the "Epic.Mobile.PushNotifications" calls): its
 * id, title and the patient it is about, if any.
 */
package com.brivitra.pushnotifications.services;

import java.io.Serializable;

public class PushNotification implements Serializable {
    private String notificationID;
    private String title;
    private String patientID;
    private String patientDAT;

    public String getNotificationID() {
        return notificationID;
    }

    public String getTitle() {
        return title;
    }

    public String getPatientID() {
        return patientID;
    }

    public String getPatientDAT() {
        return patientDAT;
    }
}
