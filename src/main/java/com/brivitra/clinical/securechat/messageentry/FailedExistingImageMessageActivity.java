/*
 * Offers to send again an existing image (a document of the patient's media) whose media message
 * failed: shows the failure's message and a send button; the answer is as the capture screen's.
 */
package com.brivitra.clinical.securechat.messageentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.securechat.R;
import com.brivitra.clinical.securechat.services.SendMediaChatMessage;

public class FailedExistingImageMessageActivity extends SendMessageChatMediaCaptureActivity {
    static final String EXTRA_DOCUMENT_ID = "DocumentID";

    public static Intent createIntent(Context context, String title, String subtitle, String message,
                                      String documentId, String documentType, String documentDescription,
                                      String conversationId) {
        Intent intent = fill(new Intent(context, FailedExistingImageMessageActivity.class), title, subtitle, message,
                conversationId);
        return intent.putExtra(EXTRA_DOCUMENT_ID, documentId);
    }

    /** The image was taken already: the screen only sends it again. */
    @Override
    protected boolean takesImageOnStart() {
        return false;
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra(EXTRA_INSTRUCTIONS));
        content.addView(message);
        Button resend = new Button(this);
        resend.setText(R.string.send_message_btn);
        resend.setOnClickListener(v -> {
            SendMediaChatMessage.Request request = new SendMediaChatMessage.Request();
            request.setDocumentID(getIntent().getStringExtra(EXTRA_DOCUMENT_ID));
            request.setIsResendAttempt(true);
            send(request);
        });
        content.addView(resend);
        ((ViewGroup) findViewById(getContentFrameId())).addView(content);
    }
}
