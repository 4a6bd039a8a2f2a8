/*
 * Dialog that shows and edits the comment of one data entry, found by ID through the host's
 * DataEntryHost. The ID travels in the secure arguments set by newInstance; onCreateDialog
 * resolves the entry, fills an EditText from saved state or the entry's comment, and offers OK and
 * Cancel when editable or only Close when read only. Confirming writes the text to the entry with
 * setComment and then calls the positive listener, which must be set before OK is pressed. Typed
 * text is saved with the instance state and restored on recreation.
 */
package com.brivitra.clinical.mar.dataentry;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.haiku.android.text.KeyboardUtils;

public class DataEntryCommentDialogFragment extends NavigationAwareDialog<DataEntryCommentDialogFragment.DataEntryHost> {

    private DialogInterface.OnClickListener positiveListener;
    private DataEntry entry;
    private EditText commentInput;
    /**
     * Holds the whole saved state bundle; when it is non-null, its comment string takes precedence
     * over the entry's stored comment.
     */
    private Bundle savedComment = null;

    public static DataEntryCommentDialogFragment newInstance(String itemID) {

        DataEntryCommentDialogFragment dialog = new DataEntryCommentDialogFragment();

        Bundle args = new Bundle();
        // The same key is read in onCreateDialog, so both must change together.
        args.putString("com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment.itemid", itemID);
        dialog.setSecureArguments(args);
        return dialog;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {

        Bundle args = getSecureArguments();

        // Resolves the entry on every dialog creation; entry is dereferenced right after, so a
        // null result from the host throws NullPointerException.
        entry = this.getFragmentHost().findEntry(args.getString("com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment.itemid"));

        final InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle(getResources().getString(entry.isReadOnly() ? MarStrings.data_entry_comment_view_title : MarStrings.data_entry_comment_edit_title));

        commentInput = (EditText) LayoutInflater.from(getHostActivity()).inflate(MarLayouts.data_entry_comment_input, null, false);
        // Disabling the field for read-only entries also picks the buttons below, because that
        // branch tests isEnabled.
        commentInput.setEnabled(!entry.isReadOnly());

        // After recreation the unsaved text wins, so edits made before the restart are not lost.
        if (savedComment != null) {
            commentInput.setText(savedComment.getString("com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment.comment"));
        } else {
            commentInput.setText(entry.getComment());
        }

        if (commentInput.isEnabled()) {

            builder.setPositiveButton(getResources().getString(MarStrings.data_entry_comment_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // The keyboard is hidden before the text is read and the listeners run.
                    KeyboardUtils.hideKeyboard(getContext(), commentInput);

                    String value = commentInput.getText().toString();
                    // setComment also notifies the entry's own listener, if any, before the
                    // dialog's positive listener is called.
                    entry.setComment(value);

                    positiveListener.onClick(dialog, whichButton);
                }
            });

            builder.setNegativeButton(getResources().getString(MarStrings.data_entry_comment_cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    KeyboardUtils.hideKeyboard(getContext(), commentInput);
                }
            });

        } else {

            builder.setNegativeButton(getResources().getString(MarStrings.data_entry_comment_close), new DialogInterface.OnClickListener() {

                // Empty handler; the alert dialog dismisses itself on any button.
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

        }

        builder.setView(commentInput);

        final Dialog dialog = builder.create();
        // Outside touches do not dismiss, so edits are left only through a button or the back key.
        dialog.setCanceledOnTouchOutside(false);

        // Focus and keyboard wait until the dialog is shown, when the field is attached to a
        // window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                if (commentInput.isEnabled()) {

                    commentInput.requestFocus();
                    KeyboardUtils.showKeyboard(getContext(), commentInput);
                }
            }
        });


        return dialog;
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);

        // Stored for onCreateDialog, which reads the comment key from it; null on first creation.
        this.savedComment = savedInstanceState;
    }

    /**
     * Implemented by the fragment host so the dialog can map its ID argument back to a live
     * DataEntry.
     */
    public interface DataEntryHost {
        DataEntry findEntry(String dataEntryID);
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle outState) {
        super.onSaveInstanceStateSecure(outState);

        // Saves the current text, including unconfirmed edits; commentInput must already exist,
        // which holds once the dialog was created.
        outState.putString("com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment.comment", commentInput.getText().toString());
    }
}
