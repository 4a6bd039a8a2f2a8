/*
 * Runs an HIM command on a legacy server: as HIMCommandExecutor, through the legacy service.
 */
package com.brivitra.inbasket.ibcommand.himactions;

import com.brivitra.inbasket.executor.ExecuteCommand;
import com.brivitra.inbasket.executor.LegacyCommandExecutor;
import com.brivitra.inbasket.model.IBCommand;

/**
 * Keeps no state of its own; each command becomes a single legacy request built and sent in
 * handleCommand.
 */
public class LegacyHIMCommandExecutor extends LegacyCommandExecutor {
    @Override
    protected void handleCommand(String messageID, String messageTypeID, String recipientHandle, int membershipCode,
                                 int recipientStatus, IBCommand command) {
        // The request's fourth argument is always null. The patient ID goes only when getPatient()
        // returns a patient and is null otherwise. The deficiency IDs are read off the command by
        // HIMCommandExecutor.deficiencyIds, and the request goes out under
        // ExecuteCommand.LEGACY_NAME.
        sendCommand(new ExecuteCommand.Request(messageID, recipientHandle, messageTypeID, null, command.getCommandID(),
                getPatient() != null ? getPatient().getPatientID() : null, recipientStatus,
                HIMCommandExecutor.deficiencyIds(command)), ExecuteCommand.LEGACY_NAME);
    }
}
