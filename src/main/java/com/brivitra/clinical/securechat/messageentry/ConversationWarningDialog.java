/*
 * Asks before a message goes to a conversation in which nobody else takes part any more (no one
 * would read it).
 */
package com.brivitra.clinical.securechat.messageentry;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.conversation.ConversationModel;
import com.brivitra.clinical.securechat.services.MessagePriority;

public class ConversationWarningDialog extends MessageConfirmationDialog {
    /** Shows the question when the model lists participants and none but the sender; false otherwise. */
    public static boolean showIfNeeded(Fragment target, String messageText, MessagePriority priority, ConversationModel model) {
        if (model == null || model.getParticipantCount() != 1 || !model.getGroups().isEmpty()) {
            return false;
        }
        show(new ConversationWarningDialog(), target, target.getString(StringIds.conversation_warning_title),
                target.getString(StringIds.conversation_warning_message), target.getString(StringIds.send_button),
                target.getString(StringIds.cancel_button), messageText, priority);
        return true;
    }
}
