/*
 * Makes and fills the message rows of a conversation: a text message or an image message (its
 * thumbnail once loaded), each with its sender, time and whether it is still being sent. The
 * host (the conversation screen) gives the model, the users by key, the date formatter, and
 * hears clicks; it keeps each shown row by its key for media that loads later.
 */
package com.brivitra.clinical.securechat.conversation.views;

import android.view.View;

import com.brivitra.clinical.securechat.LayoutIds;
import com.brivitra.clinical.securechat.conversation.ConversationModel;
import com.brivitra.clinical.securechat.core.list.ListItemViewHolder;
import com.brivitra.clinical.securechat.core.list.ViewHolderFactory;
import com.brivitra.clinical.securechat.services.Message;
import com.brivitra.clinical.securechat.services.MessageType2;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.availability.command.ChatUser;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoManager;

import java.util.HashMap;

public class MessageViewBinder implements ViewHolderFactory<Message> {
    public interface Host {
        EpicSettings getEpicSettings();

        ConversationModel getConversationModel();

        Message findMessage(String messageKey);

        HashMap<String, ChatUser> getUsersByKey();

        DateFormatter getDateFormatter();

        String getCurrentUserId();

        Boolean isPreviewMode();

        boolean isVoipDefined();

        void registerMessageView(String messageKey, MessageItemView view);

        void unregisterMessageView(String messageKey);

        void onMessageClicked(Message message);

        boolean handleMessageText(Message message);

        void onMediaLoadRequested(String documentId);

        void onUserTyping(String userKey);

        boolean hasTypingUsers();

        void retryLoad();
    }

    private static final int TEXT_MESSAGE = 0;
    private static final int IMAGE_MESSAGE = 1;

    private final Host host;
    private final ProviderPhotoManager.ManagerHost photos;

    public MessageViewBinder(Host host, ProviderPhotoManager.ManagerHost photos) {
        this.host = host;
        this.photos = photos;
    }

    public int getViewType(Message message) {
        return message != null && message.getType() == MessageType2.ImageMessage ? IMAGE_MESSAGE : TEXT_MESSAGE;
    }

    @Override
    public ListItemViewHolder<Message> createViewHolder(View view, int viewType) {
        return viewType == IMAGE_MESSAGE ? new ImageMessageItemView(view, host) : new MessageItemView(view, host);
    }

    @Override
    public int getLayoutId(int viewType) {
        return LayoutIds.message_item;
    }
}
