/*
 * The arguments of a legacy executor for a command that a screen runs itself (compose, reply to
 * patient, results): the command's own id is its server command id.
 */
package com.brivitra.inbasket.executor;

import android.os.Bundle;

import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;

public final class CommandBundleFactory {
    private CommandBundleFactory() {
    }

    public static Bundle createBundle(IBCommand command, String messageId, String membership, String messageTypeId,
                                      IBPatient patient, String extraParams, boolean refreshCommands) {
        return LegacyCommandExecutor.createArguments(messageId, membership, messageTypeId, command, patient,
                command.getCommandID(), false, null, 0, extraParams, refreshCommands);
    }
}
