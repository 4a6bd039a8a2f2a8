/*
 * Runs a message's command on the server (ExecuteCommand) with the message, its folder and the
 * patient from its arguments. A subclass may take a command over in handleCommand (setHandled) and
 * act on it here: ask for access to the patient's record first, open the composer, sign the
 * encounter or dial the patient.
 */
package com.brivitra.inbasket.executor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.btg.BtgAction;
import com.brivitra.haiku.android.infrastructure.btg.BtgManager;
import com.brivitra.haiku.android.infrastructure.btg.callbacks.BtgCallback;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.ibcommand.composeactions.ComposeMessageExecutor;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;

public class MessageCommandExecutor extends CommandExecutor {
    static final String ARG_MESSAGE_TYPE = "MessageType";
    static final String ARG_MESSAGE_TYPE_DEF = "MessageTypeDef";
    static final String ARG_MESSAGE_ID = "MessageID";
    static final String ARG_MEMBERSHIP = "Membership";
    static final String ARG_RECIPIENT_STATUS = "RecipientStatus";
    static final String ARG_PATIENT = "Patient";
    static final String ARG_LOADING_MODE = "LoadingMode";
    /** The number the message asks to be called back on, which dialPatient dials; put by the message screen. */
    public static final String ARG_PHONE_NUMBER = "PhoneNumber";

    private boolean handled;
    private boolean pendingAccess;

    public static Bundle createArguments(String messageTypeId, String messageTypeDef, String messageId, String membership,
                                         int recipientStatus, IBCommand command, IBPatient patient,
                                         MessageSummary.Responsibility loadingMode) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_TYPE, messageTypeId);
        args.putString(ARG_MESSAGE_TYPE_DEF, messageTypeDef);
        args.putString(ARG_MESSAGE_ID, messageId);
        args.putString(ARG_MEMBERSHIP, membership);
        args.putInt(ARG_RECIPIENT_STATUS, recipientStatus);
        args.putSerializable(ARG_COMMAND, command);
        args.putSerializable(ARG_PATIENT, patient);
        args.putSerializable(ARG_LOADING_MODE, loadingMode);
        return args;
    }

    @Override
    protected void execute(IBCommand command) {
        Bundle args = getSecureArguments();
        String membership = args.getString(ARG_MEMBERSHIP);
        int membershipCode = 0;
        try {
            membershipCode = membership == null ? 0 : Integer.parseInt(membership);
        } catch (NumberFormatException ignored) {
            // a membership that is no number has no code
        }
        handleCommand(args.getString(ARG_MESSAGE_ID), args.getString(ARG_MESSAGE_TYPE), membership, membershipCode,
                args.getInt(ARG_RECIPIENT_STATUS), command);
    }

    /** Runs the command on the server unless a subclass handled it. */
    protected void handleCommand(String messageID, String messageTypeID, String recipientHandle, int membershipCode,
                                 int recipientStatus, IBCommand command) {
        if (handled) {
            return;
        }
        IBPatient patient = getPatient();
        sendCommand(new ExecuteCommand.Request(messageID, recipientHandle, messageTypeID,
                getSecureArguments().getString(ARG_MESSAGE_TYPE_DEF), command.getCommandID(),
                patient != null ? patient.getPatientID() : null, recipientStatus, null), ExecuteCommand.NAME);
    }

    protected void sendCommand(ExecuteCommand.Request request, String name) {
        new Command<ExecuteCommand.Request, ExecuteCommand.Response>(getEpicConnection(), name, request,
                ExecuteCommand.Response.class).beginExecute(this,
                new ServiceCallback<ExecuteCommand.Request, ExecuteCommand.Response, MessageCommandExecutor>() {
                    @Override
                    public void didFinish(MessageCommandExecutor owner, Command<ExecuteCommand.Request, ExecuteCommand.Response> command) {
                        owner.onCommandFinished(command);
                    }
                });
    }

    void onCommandFinished(Command<ExecuteCommand.Request, ExecuteCommand.Response> command) {
        if (command.hasError()) {
            reportMessage(command.getError().getMessage());
            reportCompleted(CommandResultListener.Action.None);
            return;
        }
        ExecuteCommand.Response response = command.getResponse();
        if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
            reportMessage(response.getMessage());
        }
        reportCompleted(response != null ? response.getAction() : CommandResultListener.Action.Refresh);
    }

    protected IBPatient getPatient() {
        return (IBPatient) getSecureArguments().getSerializable(ARG_PATIENT);
    }

    protected void setHandled(boolean handled) {
        this.handled = handled;
    }

    /** Asks for access to the message's patient; a granted request reaches onBtgComplete. */
    protected void requestPatientAccess() {
        pendingAccess = true;
        IBPatient patient = getPatient();
        if (this instanceof BtgCallback && patient != null) {
            BtgManager.checkAccess(this, IBPatient.toPatient(patient), patient.getEncounter(),
                    OpenPatientSource.InBasketMessage, BtgAction.ViewMessage);
        }
    }

    protected void clearPendingAccess() {
        pendingAccess = false;
        BtgManager.release(this);
    }

    /** Opens the message composer for the command (reply, forward, quick note). */
    protected void openComposer() {
        ComposeMessageExecutor.openComposer(this, getCommand(), getSecureArguments());
        reportCompleted(CommandResultListener.Action.None);
    }

    /** Signs the message's encounter: the SignEncounter command run on the server. */
    protected void signEncounter(boolean confirmed) {
        if (!confirmed) {
            reportCompleted(CommandResultListener.Action.None);
            return;
        }
        setHandled(false);
        execute(getCommand());
    }

    /** Dials the patient's number through the phone's dialer; without one the dialer opens empty. */
    protected void dialPatient() {
        String phoneNumber = getSecureArguments().getString(ARG_PHONE_NUMBER);
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phoneNumber == null ? "" : phoneNumber.trim()))));
        reportCompleted(CommandResultListener.Action.None);
    }
}
