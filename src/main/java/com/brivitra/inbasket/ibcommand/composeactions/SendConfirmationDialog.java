/*
 * Sends a new message (a blank compose or a workflow reminder) and confirms it: while the send
 * runs the dialog says so; once the server takes it, the dialog says the message is sent and its
 * OK tells the listener (onSendDialogCancelled), the composer then closes. A refused send goes to
 * onSendFailed with the server's message. It sends through the SendMsg service, as the composer's
 * own legacy send does, without an answered message.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.R;
import com.brivitra.inbasket.model.Recipient;

import java.util.Arrays;

import app.messages.LegacyServerCommand;

/**
 * Sends a new message as soon as the fragment is created and shows progress in an alert that
 * cannot be cancelled. The send values travel in the arguments bundle built by createArguments,
 * and send() turns them into a SendMsg request run through LegacyServerCommand.
 * processSendResponse, marked with the same service name as that request, receives the outcome.
 * The sent flag is saved across recreation; it stops the send from repeating, chooses the dialog
 * text and gates the OK button.
 */
public class SendConfirmationDialog extends BaseDialogFragment<SendConfirmationDialog.SendConfirmationListener> {
    /**
     * The same tag is used to show the dialog and for dismiss to find it again.
     */
    private static final String TAG = SendConfirmationDialog.class.getName();

    public interface SendConfirmationListener {
        void onSendFailed(String error);

        void onSendDialogCancelled();
    }

    /**
     * These keys must match the ones read in send(). The recipients go in as a serializable array
     * and are read back with the same cast.
     */
    public static Bundle createArguments(String subject, String[] messageLines, boolean callMe, MessageSummary.Priority priority,
                                         String messageType, String patientID, boolean hidePatientBanner, Recipient[] recipients) {
        Bundle args = new Bundle();
        args.putString("subject", subject);
        args.putStringArray("messageLines", messageLines);
        args.putBoolean("callMe", callMe);
        args.putSerializable("priority", priority);
        args.putString("messageType", messageType);
        args.putString("patientID", patientID);
        args.putBoolean("hidePatientBanner", hidePatientBanner);
        args.putSerializable("recipients", recipients);
        return args;
    }

    /**
     * The dialog cannot be cancelled, so back or an outside tap cannot close it while the send
     * runs; only OK (through the listener) or dismiss closes it.
     */
    public static void show(FragmentManager manager, Bundle arguments, Context context) {
        SendConfirmationDialog dialog = new SendConfirmationDialog();
        dialog.setArguments(arguments);
        dialog.setCancelable(false);
        showDialog(dialog, manager, TAG);
    }

    /**
     * Does nothing when the manager holds no dialog with this tag, so it can be called whether or
     * not one is showing.
     */
    public static void dismiss(FragmentManager manager) {
        SendConfirmationDialog dialog = (SendConfirmationDialog) manager.findFragmentByTag(TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private SendConfirmationListener getListener() {
        return ActivityServiceLocator.find(this, SendConfirmationListener.class, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the saved flag is restored before the check below. A message the
        // server already took is not sent again, while a send that had not succeeded is started
        // again.
        if (savedInstanceState != null) {
            sent = savedInstanceState.getBoolean("sent");
        }
        if (!sent) {
            send();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("sent", sent);
    }

    private void send() {
        Bundle args = getArguments();
        // A null priority becomes routine inside SendMsg.Request, and sensitive is always false.
        // No checked recipients, command, message ID or membership are sent. The lines are joined
        // into one body, so {"a", "b"} becomes "a\nb".
        SendMsg.Request request = new SendMsg.Request(
                Arrays.asList((Recipient[]) args.getSerializable("recipients")),
                (MessageSummary.Priority) args.getSerializable("priority"),
                args.getBoolean("callMe"),
                false,
                TextUtils.join("\n", args.getStringArray("messageLines")),
                args.getString("subject"),
                null,
                args.getString("patientID"),
                null,
                null,
                null,
                args.getString("messageType"),
                args.getBoolean("hidePatientBanner"));
        new LegacyServerCommand<SendMsg.Request, SendMsg.Response>(getEpicConnection(),
                "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.SendMsg", request, SendMsg.Response.class)
                .beginExecuteWithEvents(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The text depends on sent, so a dialog rebuilt after a successful send shows the sent
        // text straight away.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(sent ? R.string.ib_message_sent_toast : R.string.ib_message_sending)
                .setPositiveButton(StringIds.ok, (dialog, which) -> {
                    // The listener is looked up when OK is pressed; with none found, OK leaves the
                    // dialog as it is.
                    SendConfirmationListener listener = getListener();
                    if (listener != null) {
                        listener.onSendDialogCancelled();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // OK closes the composer, so it waits for the server to take the message.
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(sent);
    }

    /**
     * True only after the server reports Success. It is saved in onSaveInstanceState and read in
     * onCreate, onCreateDialog and onStart.
     */
    private boolean sent;

    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.SendMsg")
    private void processSendResponse(LegacyServerCommand<SendMsg.Request, SendMsg.Response> command) {
        SendConfirmationListener listener = getListener();
        // Transport errors and refused sends both go to onSendFailed and return early, leaving
        // sent false and OK disabled.
        if (command.hasError()) {
            if (listener != null) {
                listener.onSendFailed(command.getError().getMessage());
            }
            return;
        }
        SendMsg.Response response = command.getResponse();
        // processResultStr must run before getSendOutcome, or the outcome stays at its Failure
        // default. OutOfOffice also takes the failure path here and passes on the server's error
        // text.
        response.processResultStr();
        if (response.getSendOutcome() != SendMsg.Response.SendOutcome.Success) {
            if (listener != null) {
                listener.onSendFailed(response.errorMessage());
            }
            return;
        }
        sent = true;
        // There may be no dialog at this point. sent is still set, so a later onCreateDialog and
        // onStart show the sent state.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(getString(R.string.ib_message_sent_toast));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
