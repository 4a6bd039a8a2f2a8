/*
 * An alert dialog whose title and message come from its arguments (createArguments), with an
 * optional close button that only dismisses it. Subclasses add their own buttons and settings to
 * the builder through addButtons, buildDialog, configureBuilder and configureDialog before it is built.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.haiku.android.StringIds;

public class AlertDialogFragment<Listener> extends BaseDialogFragment<Listener> {
    private static final String TITLE = "AlertDialogFragment.title";
    private static final String MESSAGE = "AlertDialogFragment.message";
    private static final String CLOSE_BUTTON = "AlertDialogFragment.closeButton";

    public static Bundle buildArguments(CharSequence title, CharSequence message, boolean hasCloseButton) {
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, title);
        args.putCharSequence(MESSAGE, message);
        args.putBoolean(CLOSE_BUTTON, hasCloseButton);
        return args;
    }

    public static Bundle createArguments(CharSequence title, CharSequence message, boolean hasCloseButton) {
        return buildArguments(title, message, hasCloseButton);
    }

    public static Bundle createArguments(CharSequence title, CharSequence message) {
        return buildArguments(title, message, false);
    }

    /**
     * Arguments without title or message, for subclasses that set their own.
     */
    public static Bundle createArgsBundle(boolean hasCloseButton) {
        return buildArguments(null, null, hasCloseButton);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        CharSequence title = args.getCharSequence(TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        CharSequence message = args.getCharSequence(MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
        if (args.getBoolean(CLOSE_BUTTON)) {
            builder.setNeutralButton(StringIds.close, (dialog, which) -> dialog.dismiss());
        }
        addButtons(builder);
        buildDialog(builder);
        configureBuilder(builder);
        configureDialog(builder);
        return builder.create();
    }

    protected void addButtons(AlertDialog.Builder builder) {
    }

    protected void buildDialog(AlertDialog.Builder builder) {
    }

    protected void configureBuilder(AlertDialog.Builder builder) {
    }

    protected void configureDialog(AlertDialog.Builder builder) {
    }
}
