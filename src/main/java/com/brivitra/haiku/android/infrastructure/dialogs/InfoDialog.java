/*
 * Shows a message with an OK button in a dialog that has no title. It calls the host's OkListener
 * whenever the dialog is closed by OK, the back key or cancellation. The message comes from the
 * bundle built by createArguments and is checked in onCreate. The listener is obtained in
 * onAttach, before any of the handlers can fire.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

/**
 * A dialog telling the user information, with an OK button. OK, back and cancel all notify the listener.
 */

public class InfoDialog extends BaseDialogFragment {
    private final static String MESSAGE = "Message";
    /**
     * Copied from the arguments in onCreate and shown in onViewCreated.
     */
    private String message;
    private OkListener listener;

    public static Bundle createArguments(String message) {
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE, message);
        return arguments;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // None of the handlers check the listener for null, so they rely on this lookup having
        // returned one.
        listener = ActivityServiceLocator.require(this, OkListener.class);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancellation uses the same callback as OK, so the host cannot tell the two apart.
        listener.onOkClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = getArguments().getString(MESSAGE);
        // A theme of 0 keeps the default dialog theme and only removes the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A null or empty message throws here, so a dialog built without a message fails as soon
        // as it is created.
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException(InfoDialog.class.getSimpleName() + " must have a _message as an argument.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.info_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView messageTextView = (TextView) view.findViewById(ViewIds.info_message);
        messageTextView.setText(message);

        Button okButton = (Button) view.findViewById(ViewIds.info_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the dialog is dismissed.
                listener.onOkClicked();
                dismiss();
            }
        });

        // Returning true consumes the back key, so the dialog's own back handling does not run for
        // it. Other keys return false and keep their default behavior.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onOkClicked();
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public interface OkListener {
        void onOkClicked();
    }
}
