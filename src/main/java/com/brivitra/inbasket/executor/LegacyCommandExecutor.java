/*
 * Runs a message's command on a legacy server (the 2010 ExecuteCommand service): the command goes
 * by its server command id with the message, its folder and any extra parameters.
 */
package com.brivitra.inbasket.executor;

import android.os.Bundle;

import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;

/**
 * Reuses the base class's arguments and sendCommand and overrides only how the request is built.
 */
public class LegacyCommandExecutor extends MessageCommandExecutor {
    /**
     * Keys added on top of the base arguments by createArguments below.
     */
    static final String ARG_SERVER_COMMAND_ID = "ServerCommandID";
    static final String ARG_EXTRA_PARAMS = "ExtraParams";
    static final String ARG_REFRESH_COMMANDS = "RefreshCommands";

    public static Bundle createArguments(String messageId, String membership, String messageTypeId, IBCommand command,
                                         IBPatient patient, String serverCommandId, boolean confirmed,
                                         String messageTypeDef, int recipientStatus, String extraParams,
                                         boolean refreshCommands) {
        // The base arguments are built with no loading mode; the legacy keys follow.
        Bundle args = createArguments(messageTypeId, messageTypeDef, messageId, membership, recipientStatus, command,
                patient, null);
        args.putString(ARG_SERVER_COMMAND_ID, serverCommandId);
        args.putString(ARG_EXTRA_PARAMS, extraParams);
        args.putBoolean(ARG_REFRESH_COMMANDS, refreshCommands);
        return args;
    }

    @Override
    protected void handleCommand(String messageID, String messageTypeID, String recipientHandle, int membershipCode,
                                 int recipientStatus, IBCommand command) {
        Bundle args = getSecureArguments();
        // Falls back to the command's own id when the key is absent or holds null;
        // CommandBundleFactory passes that same id.
        String serverCommandId = args.getString(ARG_SERVER_COMMAND_ID, command.getCommandID());
        IBPatient patient = getPatient();
        // Unlike the base, this override sends without checking handled, adds the extra parameters
        // and calls the legacy service name.
        sendCommand(new ExecuteCommand.Request(messageID, recipientHandle, messageTypeID,
                args.getString(MessageCommandExecutor.ARG_MESSAGE_TYPE_DEF), serverCommandId,
                patient != null ? patient.getPatientID() : null, recipientStatus, args.getString(ARG_EXTRA_PARAMS)),
                ExecuteCommand.LEGACY_NAME);
    }
}
