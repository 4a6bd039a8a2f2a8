/*
 * An alert with a title, a message and an OK button that only closes it. The two factories put
 * either a title resource ID or a literal title into the arguments, together with the message.
 * onCreateDialog reads them back and prefers the resource ID when both keys are present.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog.Builder;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.TextHelper;

public class MessageDialog extends BaseDialogFragment {
    /**
     * TITLE_STRING_KEY holds a literal title and TITLE_KEY a string resource ID. onCreateDialog
     * reads one or the other, never both.
     */
    public static final String TITLE_STRING_KEY = "title_string";
    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Creates an alert that contains a title, message, and an OK button.  After
     * the OK button is pressed, no action is performed.
     *
     * @param caption The string resource ID of the dialog title.
     * @param messages The messages to display, joined by line breaks.
     * @return The dialog ready to display
     */
    public static MessageDialog newInstance(int caption, String... messages) {
        MessageDialog dialog = new MessageDialog();

        Bundle args = new Bundle();
        args.putInt(TITLE_KEY, caption);
        // A single message is stored as it is. Any other count, including none, goes through
        // joinPieces with a newline separator, so "A" and "B" are joined with a line break between
        // them.
        CharSequence message = (messages.length == 1) ? messages[0] : TextHelper.joinPieces("\n", messages);
        args.putCharSequence(MESSAGE_KEY, message);
        DateTimeResultParser.applyArguments(dialog, args);

        return dialog;
    }

    /**
     * Creates an alert that contains a title, message, and an OK button.  After
     * the OK button is pressed, no action is performed.
     *
     * @param titleString The title string of the message dialog
     * @param messages The messages to display, joined by line breaks.
     * @return The dialog ready to display
     */
    public static MessageDialog newInstanceWithTitle(String titleString, String... messages) {
        MessageDialog dialog = new MessageDialog();

        Bundle args = new Bundle();
        args.putString(TITLE_STRING_KEY, titleString);
        CharSequence message = (messages.length == 1) ? messages[0] : TextHelper.joinPieces("\n", messages);
        args.putCharSequence(MESSAGE_KEY, message);
        DateTimeResultParser.applyArguments(dialog, args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getSecureArguments();
        // containsKey chooses the source of the title. newInstance sets TITLE_KEY, so its resource
        // ID is resolved with getString. newInstanceWithTitle sets only TITLE_STRING_KEY, whose
        // value may be null and is passed on as it is.
        String title = arguments.containsKey(TITLE_KEY) ?
                getString(arguments.getInt(TITLE_KEY)) : arguments.getString(TITLE_STRING_KEY);
        String message = arguments.getString(MESSAGE_KEY);

        // The empty click listener means pressing OK does nothing beyond the alert's default
        // dismissal.
        return new Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
}
