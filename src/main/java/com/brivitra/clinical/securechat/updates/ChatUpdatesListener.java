/*
 * Told of the real-time updates of secure chat a screen listens to; each screen takes the ones it
 * shows (a conversation: its messages and who is typing; the participants: their changes and
 * reads).
 */
package com.brivitra.clinical.securechat.updates;

import java.util.Date;

public interface ChatUpdatesListener {
    default void onConversationChanged(String conversationId, String messageKey, Date dateUpdated) {
    }

    default void onConversationChanged(String conversationId, Date dateUpdated) {
    }

    default void onTypingStarted(String conversationId, Date date) {
    }

    default void onTypingStopped(String conversationId, Date date) {
    }

    default void onMessageNotification(String messageKey, String conversationId, Date dateSent) {
    }

    default void onMessageReceived(String messageKey, String conversationId, Date dateSent) {
    }

    default void onMessageSent(String messageKey, String conversationId, Date dateSent) {
    }

    default void onParticipantsAdded(String userKey, String conversationId, Date dateUpdated) {
    }

    default void onParticipantsRemoved(String userKey, String conversationId, Date dateUpdated) {
    }

    default void onReadStatusChanged(String userKey, String conversationId, Date dateUpdated) {
    }

    default void onUserBadgeChanged(String userKey, Date dateUpdated) {
    }

    default void onConversationBadgeChanged(String userKey, String conversationId, Date dateUpdated) {
    }
}
