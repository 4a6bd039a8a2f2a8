/*
 * A row of the conversation showing one message: who sent it (the signed-in user's own messages
 * to the right, tinted), its text, and its time or that it is still being sent. A tap goes to the
 * host (on the text, first as a link); the row is registered with the host under the message's
 * key while it shows it.
 */
package com.brivitra.clinical.securechat.conversation.views;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.core.list.ListItemViewHolder;
import com.brivitra.clinical.securechat.services.Message;
import com.brivitra.haiku.android.availability.command.ChatUser;

public class MessageItemView extends ListItemViewHolder<Message> {
    private static final int OWN_COLOR = 0xFFBBDEFB;
    private static final int OTHER_COLOR = 0xFFEEEEEE;

    protected final MessageViewBinder.Host host;
    private final LinearLayout bubble;
    private final TextView senderText;
    private final TextView messageText;
    private final TextView timeText;
    private String registeredKey;

    MessageItemView(View itemView, MessageViewBinder.Host host) {
        super(itemView);
        this.host = host;
        bubble = itemView.findViewById(ViewIds.message_bubble);
        senderText = itemView.findViewById(ViewIds.message_sender);
        messageText = itemView.findViewById(ViewIds.message_text);
        timeText = itemView.findViewById(ViewIds.message_time);
        itemView.setOnClickListener(v -> host.onMessageClicked(getBoundItem()));
        // A tap on the text first opens a link in it (an address, a phone number); else it is the row's.
        messageText.setOnClickListener(v -> {
            if (!host.handleMessageText(getBoundItem())) host.onMessageClicked(getBoundItem());
        });
    }

    /** The key the row is kept under by the host while it shows the message. */
    protected String getViewKey(Message message) {
        return message.getKey();
    }

    @Override
    protected void bind(Message message) {
        if (registeredKey != null) {
            host.unregisterMessageView(registeredKey);
        }
        registeredKey = getViewKey(message);
        if (registeredKey != null) {
            host.registerMessageView(registeredKey, this);
        }
        boolean own = message.getSenderKey() != null
                && message.getSenderKey().equals(ColorKeys.fromProjectedKey(host.getCurrentUserId()));
        ChatUser sender = message.getSender() != null ? message.getSender() : host.getUsersByKey().get(message.getSenderKey());
        senderText.setText(own || sender == null ? "" : sender.getName());
        senderText.setVisibility(own ? View.GONE : View.VISIBLE);
        messageText.setText(message.getText());
        timeText.setText(message.isPendingMessage() ? getContext().getString(StringIds.message_sending)
                : host.getDateFormatter().formatDate(message.getTimeStamp(), true));
        ((LinearLayout) itemView).setGravity(own ? Gravity.END : Gravity.START);
        BubbleTinter.tint(bubble, own ? OWN_COLOR : OTHER_COLOR);
    }
}
