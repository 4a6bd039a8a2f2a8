/*
 * The message entry at the bottom of a conversation: the text, the send button, and buttons for a
 * template, the message's priority and a photo, each shown when the listener allows it. The
 * listener hears each of them; the priority shows on its button.
 */
package com.brivitra.clinical.securechat.messageentry;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.LayoutIds;
import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.clinical.securechat.services.MessagePriority;
import com.brivitra.communication.EpicSettings;

/**
 * A compound view that inflates its own layout into itself and forwards each button click and text
 * edit to one Listener. The listener may be null; clicks are then dropped, and the priority and
 * attach buttons stay hidden.
 */
public class MessageSendView extends LinearLayout {
    public interface Listener {
        void onSendClicked(String text, MessagePriority priority);

        void onTemplatesClicked();

        void onPriorityClicked(MessageSendView view);

        void onAttachClicked();

        void onTextChanged(CharSequence text);

        boolean canChangePriority();

        boolean canAttach();

        boolean canSendImages();

        EpicSettings getEpicSettings();
    }

    private final EditText messageText;
    private final Button sendButton;
    private final Button templatesButton;
    private final Button priorityButton;
    private final Button attachButton;
    private Listener listener;
    /**
     * Never null: setMessagePriority turns null into Normal, so the send click always passes a
     * priority.
     */
    private MessagePriority messagePriority = MessagePriority.Normal;
    /**
     * Both flags are false until their setters run, so the templates and priority buttons start
     * hidden.
     */
    private boolean hasMessageTemplates;
    private boolean canSendHighPriority;

    public MessageSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.message_send_view, this, true);
        messageText = findViewById(ViewIds.message_entry_text);
        sendButton = findViewById(ViewIds.message_send_button);
        templatesButton = findViewById(ViewIds.message_templates_button);
        priorityButton = findViewById(ViewIds.message_priority_button);
        attachButton = findViewById(ViewIds.message_attach_button);
        // Sends only text that has at least one non-space character, so "   " trims to empty and
        // nothing happens. The text passed on is untrimmed.
        sendButton.setOnClickListener(v -> {
            String text = getMessageText();
            if (listener != null && !text.trim().isEmpty()) {
                listener.onSendClicked(text, messagePriority);
            }
        });
        templatesButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTemplatesClicked();
            }
        });
        priorityButton.setOnClickListener(v -> {
            if (listener != null) {
                // Passes this view so the listener can call setMessagePriority once the user has
                // chosen.
                listener.onPriorityClicked(this);
            }
        });
        attachButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAttachClicked();
            }
        });
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only afterTextChanged is forwarded, with the field's own Editable rather than a
            // copied string.
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }
        });
        // The listener is still null here, so only the templates flag counts; it is false, which
        // hides all three optional buttons.
        updateButtons();
    }

    /** After a permission request for the camera: whether it was this request and the camera may now be used. */
    public static boolean handleCameraPermissionResult(int expectedRequestCode, Fragment fragment, int requestCode,
                                                       String[] permissions, int[] grantResults) {
        // True only when the code matches, at least one result came back, the first result is a
        // grant and the fragment is still added. The first result is the camera because
        // requestCameraPermission asks for that one permission alone.
        return requestCode == expectedRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && fragment.isAdded();
    }

    public static void requestCameraPermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // Visibility of the priority and attach buttons depends on the listener's answers. Those
        // answers are read only when updateButtons runs, so later changes show only after another
        // setter call.
        updateButtons();
    }

    public String getMessageText() {
        return messageText.getText().toString();
    }

    public void setMessageText(String text) {
        messageText.setText(text);
        // Moves the cursor to the end so typing continues after the inserted text.
        messageText.setSelection(messageText.getText().length());
    }

    /**
     * Unlike setMessageText, this leaves the cursor wherever EditText puts it after setText.
     */
    public void setText(String text) {
        messageText.setText(text);
    }

    public void requestInputFocus() {
        messageText.requestFocus();
    }

    public MessagePriority getMessagePriority() {
        return messagePriority;
    }

    public void setMessagePriority(MessagePriority priority) {
        messagePriority = priority == null ? MessagePriority.Normal : priority;
        // Urgent gets the urgent label, Important the important label, and anything else (Normal)
        // the priority dialog's title. The small filled icon is null for Normal, so the button
        // then shows no left drawable.
        priorityButton.setText(messagePriority == MessagePriority.Urgent ? StringIds.priority_urgent
                : messagePriority == MessagePriority.Important ? StringIds.priority_important : StringIds.priority_dialog_title);
        priorityButton.setCompoundDrawablesWithIntrinsicBounds(
                MessagePriorityStyles.getPriorityIcon(getContext(), messagePriority, true, false), null, null, null);
    }

    public void setHasMessageTemplates(boolean hasMessageTemplates) {
        this.hasMessageTemplates = hasMessageTemplates;
        updateButtons();
    }

    public void setCanSendHighPriorityMessages(boolean canSendHighPriority) {
        this.canSendHighPriority = canSendHighPriority;
        updateButtons();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        messageText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        templatesButton.setEnabled(enabled);
        priorityButton.setEnabled(enabled);
        attachButton.setEnabled(enabled);
        // The visibility rules ignore enabled, so a disabled view keeps the same buttons showing,
        // only disabled.
        updateButtons();
    }

    private void updateButtons() {
        templatesButton.setVisibility(hasMessageTemplates ? View.VISIBLE : View.GONE);
        // The priority button needs the flag, a listener and canChangePriority; with the flag true
        // but no listener it stays GONE. The attach button needs both canAttach and canSendImages.
        priorityButton.setVisibility(canSendHighPriority && listener != null && listener.canChangePriority() ? View.VISIBLE : View.GONE);
        attachButton.setVisibility(listener != null && listener.canAttach() && listener.canSendImages() ? View.VISIBLE : View.GONE);
    }
}
