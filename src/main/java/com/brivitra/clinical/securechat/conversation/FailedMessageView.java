/*
 * A message whose send failed, shown above the conversation's messages until it is sent again or
 * deleted: its text (or that it was a photo) and that it was not sent.
 */
package com.brivitra.clinical.securechat.conversation;

import android.content.Context;
import android.widget.TextView;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.services.MessageType2;

public class FailedMessageView extends TextView {
    public FailedMessageView(FailedMessage failedMessage, Context context) {
        super(context);
        int padding = (int) (context.getResources().getDisplayMetrics().density * 8);
        setPadding(padding, padding, padding, padding);
        String text = failedMessage.getMessageType() == MessageType2.ImageMessage
                ? context.getString(StringIds.draft_preview_image) : failedMessage.getText();
        setText(context.getString(StringIds.failed_message_format, text));
    }
}
