/*
 * Told of secure chat events about a conversation: a new message, an update of its preview, a
 * change, and its messages read.
 */
package com.brivitra.clinical.securechat.events;

import java.util.Date;

public interface ConversationEventListener {
    void onConversationMessage(String conversationId, String message, Date messageDate);

    void onConversationUpdated(String conversationId, String preview);

    void onConversationChanged(String conversationId, String preview, Date messageDate);

    void onConversationRead(String conversationId, String preview, Date messageDate);
}
