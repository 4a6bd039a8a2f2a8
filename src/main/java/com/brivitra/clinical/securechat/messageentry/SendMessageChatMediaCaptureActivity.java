/*
 * Sends a photo to a conversation: takes an image with the device's camera and sends it as a
 * media message (SendMediaChatMessage, JPG data). A sent image answers RESULT_OK, a cancelled
 * capture or a refused send RESULT_CANCELED (the refusal's message is shown).
 */
package com.brivitra.clinical.securechat.messageentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brivitra.clinical.securechat.R;
import com.brivitra.clinical.securechat.services.MessagePriority;
import com.brivitra.clinical.securechat.services.SendMediaChatMessage;
import com.brivitra.communication.Command;
import com.brivitra.communication.ExecutionState;
import com.brivitra.haiku.android.infrastructure.activities.CameraActivity;

/**
 * Its settings travel as intent extras written by fill. The title is read when content is ready;
 * the conversation is read when sending.
 */
public class SendMessageChatMediaCaptureActivity extends CameraActivity {
    static final String EXTRA_TITLE = "Title";
    static final String EXTRA_SUBTITLE = "Subtitle";
    static final String EXTRA_INSTRUCTIONS = "Instructions";
    static final String EXTRA_CONVERSATION_ID = "ConversationID";

    public static Intent createIntent(Context context, String title, String subtitle, String instructions,
                                      String conversationId) {
        return fill(new Intent(context, SendMessageChatMediaCaptureActivity.class), title, subtitle, instructions,
                conversationId);
    }

    /**
     * Shared with the subclass FailedExistingImageMessageActivity, which adds its own document
     * extra on top of these four.
     */
    static Intent fill(Intent intent, String title, String subtitle, String instructions, String conversationId) {
        return intent.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_SUBTITLE, subtitle)
                .putExtra(EXTRA_INSTRUCTIONS, instructions).putExtra(EXTRA_CONVERSATION_ID, conversationId);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        setTitleOverride(getIntent().getStringExtra(EXTRA_TITLE));
        // Opens the camera only on a fresh start: after recreation savedInstanceState is non-null,
        // so the camera is not opened again. Subclasses return false from takesImageOnStart to
        // skip it.
        if (savedInstanceState == null && takesImageOnStart()) {
            takeImage();
        }
    }

    /** Whether the screen opens the camera when it starts. */
    protected boolean takesImageOnStart() {
        return true;
    }

    @Override
    protected void onImageTaken(byte[] image) {
        // No image means nothing was captured: the result is cancelled and nothing is sent.
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        SendMediaChatMessage.Request request = new SendMediaChatMessage.Request();
        request.setMediaData(image);
        // The bytes are sent as given, labelled with the fixed extension "JPG".
        request.setFileExtension("JPG");
        send(request);
    }

    /** Sends the media message to the intent's conversation. */
    protected void send(SendMediaChatMessage.Request request) {
        // Every request gets the intent's conversation and Normal priority here, replacing any
        // values the caller set.
        request.setConversationID(getIntent().getStringExtra(EXTRA_CONVERSATION_ID));
        request.setMessagePriority(MessagePriority.Normal);
        // Runs asynchronously. The outcome reaches onMediaSent, whose ServiceName annotation
        // carries the same service name string.
        new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.SendMediaChatMessage", request,
                SendMediaChatMessage.Response.class).beginExecuteWithEvents(this);
    }

    @com.brivitra.communication.ServiceName(name = "Epic.Mobile.SecureChat.SendMediaChatMessage")
    private void onMediaSent(Command<SendMediaChatMessage.Request, SendMediaChatMessage.Response> command) {
        // Counts as sent only on success with a response whose status is 0. For example, success
        // with status 5 is a failure and shows the response's error message, or the default text
        // if that is null.
        boolean sent = command.getState() == ExecutionState.Succeeded && command.getResponse() != null
                && command.getResponse().getStatus() == 0;
        if (!sent) {
            String message = command.getResponse() != null ? command.getResponse().getErrorMessage() : null;
            Toast.makeText(this, message != null ? message : getString(R.string.SendMessageFailed), Toast.LENGTH_LONG).show();
        }
        // The screen finishes either way; the caller tells the outcome apart by the result code.
        setResult(sent ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
