/*
 * An image message's details: as a message's, for a message that carries media.
 */
package com.brivitra.clinical.securechat.messagedetails;

import android.content.Context;
import android.content.Intent;

import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.clinical.securechat.services.Message;
import com.brivitra.haiku.android.infrastructure.Patient;

/**
 * Only the launched class differs from MessageDetailsActivity. The extras, and what onContentReady
 * shows from them, are the same.
 */
public class ImageMessageDetailsActivity extends MessageDetailsActivity {

    public static Intent createIntent(Context context, Conversation conversation, Message message,
                                      String currentUserKey, boolean voipDefined, Patient patient) {
        // Using the shared fill keeps the extra keys identical, so the inherited onContentReady
        // finds the message under the same key.
        return fill(new Intent(context, ImageMessageDetailsActivity.class), conversation, message, currentUserKey,
                voipDefined, patient);
    }
}
