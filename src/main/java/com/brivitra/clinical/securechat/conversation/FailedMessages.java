/*
 * The chat messages whose send failed during this sign-in (one per settings, through
 * EpicSettings#sharedObject), by conversation ID in the order they failed.
 */
package com.brivitra.clinical.securechat.conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailedMessages {
    /**
     * A conversation's list is created on its first failure. Lists emptied by removal stay in the
     * map.
     */
    private final Map<String, List<FailedMessage>> failedByConversation = new HashMap<>();

    /**
     * Every method locks on this one instance, which the callers sharing the settings object all
     * use.
     */
    public synchronized void addFailedMessage(String conversationId, FailedMessage failedMessage) {
        List<FailedMessage> failed = failedByConversation.get(conversationId);
        if (failed == null) {
            failed = new ArrayList<>();
            failedByConversation.put(conversationId, failed);
        }
        failed.add(failedMessage);
    }

    /**
     * List.remove matches by equals, and FailedMessage does not override it, so only the exact
     * instance that was added is removed. An unknown conversation is ignored.
     */
    public synchronized void removeFailedMessage(String conversationId, FailedMessage failedMessage) {
        List<FailedMessage> failed = failedByConversation.get(conversationId);
        if (failed != null) {
            failed.remove(failedMessage);
        }
    }

    /** Whether any conversation holds a failed image message. */
    public synchronized boolean hasFailedMediaMessage() {
        // An entry counts as an image when its text is null (see FailedMessage.getMessageType).
        for (List<FailedMessage> failed : failedByConversation.values()) {
            for (FailedMessage message : failed) {
                if (message.getMessageType() == com.brivitra.clinical.securechat.services.MessageType2.ImageMessage) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void removeAllFailedMediaMessages() {
        for (List<FailedMessage> failed : failedByConversation.values()) {
            // removeIf can leave empty lists behind; hasFailedMessage still reports false for
            // those lists because it checks isEmpty.
            failed.removeIf(message -> message.getMessageType() == com.brivitra.clinical.securechat.services.MessageType2.ImageMessage);
        }
    }

    public synchronized boolean hasFailedMessage(String conversationId) {
        List<FailedMessage> failed = failedByConversation.get(conversationId);
        return failed != null && !failed.isEmpty();
    }

    public synchronized List<FailedMessage> getFailedMessagesForConversation(String conversationId) {
        List<FailedMessage> failed = failedByConversation.get(conversationId);
        // Returns a copy, so callers can iterate without the lock. An unknown conversation yields
        // null rather than an empty list, while one whose failures were all removed yields an
        // empty list.
        return failed == null ? null : new ArrayList<>(failed);
    }
}
