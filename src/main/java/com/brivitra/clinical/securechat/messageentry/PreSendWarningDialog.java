/*
 * Asks before a high-priority message is sent (important and urgent messages alert their
 * readers).
 */
package com.brivitra.clinical.securechat.messageentry;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.services.MessagePriority;

public class PreSendWarningDialog extends MessageConfirmationDialog {
    /** Shows the question for a high-priority message; false when none is needed and the send goes on. */
    public static boolean showIfNeeded(Fragment target, String messageText, MessagePriority priority) {
        if (priority == null || !priority.isHighPriority()) {
            return false;
        }
        show(new PreSendWarningDialog(), target, target.getString(StringIds.presend_warning_title),
                target.getString(StringIds.presend_warning_message), target.getString(StringIds.send_button),
                target.getString(StringIds.cancel_button), messageText, priority);
        return true;
    }
}
