/*
 * One message's details: its sender, time and text, and who has read up to it.
 */
package com.brivitra.clinical.securechat.messagedetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.clinical.securechat.services.Message;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.availability.command.ChatUser;
import com.brivitra.haiku.android.infrastructure.Patient;

public class MessageDetailsActivity extends HaikuActivity {
    /**
     * This key is shared with ImageMessageDetailsActivity through fill and read back in
     * onContentReady.
     */
    static final String EXTRA_MESSAGE = "message";

    public static Intent createIntent(Context context, Conversation conversation, Message message,
                                      String currentUserKey, boolean voipDefined, Patient patient) {
        return fill(new Intent(context, MessageDetailsActivity.class), conversation, message, currentUserKey,
                voipDefined, patient);
    }

    /**
     * fill is package-private so the image subclass writes the same keys. The message is read back
     * with getSerializableExtra, so it must be Serializable. The currentUser, voipDefined and
     * patient extras are written here but not read by this class.
     */
    static Intent fill(Intent intent, Conversation conversation, Message message, String currentUserKey,
                       boolean voipDefined, Patient patient) {
        return intent.putExtra(Conversation.ARG_CONVERSATION, conversation).putExtra(EXTRA_MESSAGE, message)
                .putExtra("currentUser", currentUserKey).putExtra("voipDefined", voipDefined)
                .putExtra("patient", patient);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // The activity must be started with an intent built by createIntent or fill, because the
        // message extra is used without a check for null.
        Message message = (Message) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        StringBuilder text = new StringBuilder();
        // Each part goes on its own line: sender name, time stamp, text, then one line per reader.
        // With a sender, no time stamp, text "x" and two readers, the result is name, "x", reader,
        // reader, on four lines.
        if (message.getSender() != null) {
            text.append(message.getSender().getName()).append('\n');
        }
        if (message.getTimeStamp() != null) {
            text.append(message.getTimeStamp()).append('\n');
        }
        // Missing text becomes an empty line, so the readers' names still come after the text
        // line.
        text.append(message.getText() != null ? message.getText() : "");
        if (message.getReadUpToBy() != null) {
            for (ChatUser reader : message.getReadUpToBy()) {
                text.append('\n').append(reader.getName());
            }
        }
        // The text is shown in a plain TextView that is added to the content frame the base
        // activity provides.
        TextView view = new TextView(this);
        view.setText(text);
        ((ViewGroup) findViewById(getContentFrameId())).addView(view);
    }
}
