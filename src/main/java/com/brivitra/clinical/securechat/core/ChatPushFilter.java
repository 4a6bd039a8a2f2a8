/*
 * Tells the pushes of secure chat, which a shown chat screen keeps out of the banner and tray: a
 * chat message is about no patient.
 */
package com.brivitra.clinical.securechat.core;

import android.text.TextUtils;

import com.brivitra.pushnotifications.services.PushNotification;

public final class ChatPushFilter {
    private ChatPushFilter() {
    }

    public static boolean shouldSuppress(PushNotification notification) {
        return notification != null && TextUtils.isEmpty(notification.getPatientID());
    }
}
