/*
 * How a push is shown while a conversation is open: a chat push (about no patient) stays out of
 * the banner and the tray, since the conversation shows its messages itself.
 */
package com.brivitra.clinical.securechat.core;

import com.brivitra.pushnotifications.PushNotificationCenter;
import com.brivitra.pushnotifications.services.PushNotification;

public final class ConversationNotifications {
    private ConversationNotifications() {
    }

    public static PushNotificationCenter.Presentation presentationFor(String conversationId, PushNotification notification) {
        if (ChatPushFilter.shouldSuppress(notification)) {
            return PushNotificationCenter.Presentation.SuppressBannerAndTrayNotification;
        }
        return PushNotificationCenter.Presentation.ShowAll;
    }
}
