/*
 * Lists the message templates to start a message from (each by its caption); the listener (the
 * target fragment) hears the chosen template or the cancel.
 */
package com.brivitra.clinical.securechat.messageentry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.services.ChatMessageTemplate;

import java.util.ArrayList;

/**
 * The templates travel in the arguments bundle as a Serializable list, so they survive the dialog
 * being recreated. The listener is looked up through the target fragment on each use rather than
 * held.
 */
public class MessageTemplateListDialog extends DialogFragment {
    public interface Listener {
        void onTemplateSelected(MessageTemplateListDialog dialog, ChatMessageTemplate template);

        void onTemplateDialogCancelled(MessageTemplateListDialog dialog);
    }

    public static void show(Fragment target, ArrayList<ChatMessageTemplate> templates) {
        MessageTemplateListDialog dialog = new MessageTemplateListDialog();
        Bundle args = new Bundle();
        args.putSerializable("templates", templates);
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        dialog.show(target.getParentFragmentManager(), MessageTemplateListDialog.class.getName());
    }

    private Listener getListener() {
        // Null when the target fragment is missing or is not a Listener; callbacks are then
        // skipped.
        return getTargetFragment() instanceof Listener ? (Listener) getTargetFragment() : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<ChatMessageTemplate> templates = (ArrayList<ChatMessageTemplate>) getArguments().getSerializable("templates");
        // A null list gives zero captions and an empty list. Caption i comes from template i, so
        // the clicked index which picks the matching template.
        String[] captions = new String[templates == null ? 0 : templates.size()];
        for (int i = 0; i < captions.length; i++) {
            captions[i] = templates.get(i).getCaption();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringIds.templates_dialog_title)
                .setItems(captions, (dialog, which) -> {
                    if (getListener() != null) {
                        // A tap on an item closes the dialog without going through onCancel, so
                        // the listener hears either a selection or a cancel.
                        getListener().onTemplateSelected(this, templates.get(which));
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached by back press or a tap outside, not by choosing an item.
        super.onCancel(dialog);
        if (getListener() != null) {
            getListener().onTemplateDialogCancelled(this);
        }
    }
}
