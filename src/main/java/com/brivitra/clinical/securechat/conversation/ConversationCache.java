/*
 * The signed-in user's open conversations kept with the settings: each conversation's message
 * model (so a conversation opened again shows what it held) and the message text left unsent.
 */
package com.brivitra.clinical.securechat.conversation;

import com.brivitra.clinical.securechat.conversationbuilder.usersearch.DraftConversation;
import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.availability.command.ChatUser;

import java.util.HashMap;
import java.util.Map;

public class ConversationCache {
    private final Map<String, ConversationModel> models = new HashMap<>();
    private final Map<String, String> drafts = new HashMap<>();
    /** The conversation being built; nothing keeps one here yet. */
    private DraftConversation draftConversation;

    /** The participants of a loaded conversation, by key (empty before it loads). */
    public static HashMap<String, ChatUser> getUsersForConversation(String conversationId, EpicSettings settings) {
        ConversationModel model = settings.sharedObject(ConversationCache.class).models.get(conversationId);
        return model == null ? new HashMap<>() : new HashMap<>(model.getParticipants());
    }

    /** The groups of a loaded conversation, by key (empty before it loads). */
    public static HashMap<String, ChatUser> getAllGroupsForConversation(String conversationId, EpicSettings settings) {
        ConversationModel model = settings.sharedObject(ConversationCache.class).models.get(conversationId);
        return model == null ? new HashMap<>() : new HashMap<>(model.getGroups());
    }

    public synchronized DraftConversation getDraftConversation() {
        return draftConversation;
    }

    public synchronized ConversationModel getConversationModel(Conversation conversation) {
        ConversationModel model = models.get(conversation.getID());
        if (model == null) {
            model = new ConversationModel(conversation);
            models.put(conversation.getID(), model);
        } else {
            model.setConversation(conversation);
        }
        return model;
    }

    public synchronized String getDraftMessage(String conversationId) {
        return drafts.get(conversationId);
    }

    public synchronized void putDraftMessage(String conversationId, String text) {
        if (text == null || text.isEmpty()) {
            drafts.remove(conversationId);
        } else {
            drafts.put(conversationId, text);
        }
    }
}
