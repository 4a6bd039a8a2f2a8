/*
 * Asks the user for a new conversation name in a modal alert dialog and passes the typed text to
 * the target fragment. The confirm button casts getTargetFragment() to RenameListener, so the
 * target must be set and must implement that interface before the dialog is shown. While the
 * dialog is showing it also refuses deep link navigation and shows a toast instead.
 */
package com.brivitra.clinical.securechat.conversationlist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brivitra.clinical.securechat.LayoutIds;
import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.view.HaikuEditText;

public class ConversationRenameDialog extends BaseDialogFragment {
    private HaikuEditText input;

    /**
     * Callback the target fragment implements; it receives the text exactly as typed, untrimmed
     * and possibly empty.
     */
    public interface RenameListener {
        void onConversationRenamed(String newName);
    }

    /**
     * The arguments bundle is empty; the dialog needs nothing beyond its target fragment.
     */
    public static ConversationRenameDialog newInstance() {
        ConversationRenameDialog dialog = new ConversationRenameDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        // A null parent is passed because the AlertDialog attaches the view itself; the lint
        // warning for that is suppressed.
        @SuppressLint("InflateParams") View content = inflater.inflate(LayoutIds.rename_conversation_dialog, null);
        input = (HaikuEditText) content.findViewById(ViewIds.rename_input);
        input.requestFocus();

        AlertDialog dialog;

        // setCancelable(false) on the fragment keeps back presses and outside taps from closing
        // the dialog, so only the two buttons end it.
        setCancelable(false);
        AlertDialog.Builder b = new AlertDialog.Builder(getContext())
            .setView(content)
            .setCancelable(false)
            .setTitle(getString(StringIds.rename_conversation_title))
            .setNegativeButton(getResources().getString(StringIds.rename_conversation_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    dismiss();
                }
            })
            .setPositiveButton(getString(StringIds.rename_conversation_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Committed.
                    RenameListener listener = (RenameListener)getTargetFragment();
                    String newName = input.getText().toString();
                    listener.onConversationRenamed(newName);
                }
            });

        dialog = b.create();
        // getWindow can return null, so the check guards the soft input request;
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open for the focused input when the
        // dialog appears.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return dialog;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent ne) {
        // Returning true consumes the event; any other kind of navigation, or a dialog that is not
        // showing, falls through to the base class.
        if (getHaikuActivity() != null && getDialog() != null) {
            // Block deep link navigation while this dialog is showing.
            if (getDialog().isShowing() && ne.getEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink) {
                Toast.makeText(getHostActivity(), com.brivitra.haiku.android.StringIds.deep_link_blocked, Toast.LENGTH_LONG).show();
                return true;
            }
        }

        return super.onNavigationChangeRequested(ne);
    }
}
