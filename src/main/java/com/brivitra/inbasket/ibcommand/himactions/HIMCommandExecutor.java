/*
 * Runs an HIM command (sign, decline, select) on the message's deficiency orders: the command goes
 * to the server as any message command, with the orders' deficiency IDs as its parameters.
 */
package com.brivitra.inbasket.ibcommand.himactions;

import com.brivitra.inbasket.executor.ExecuteCommand;
import com.brivitra.inbasket.executor.NewCommandExecutor;
import com.brivitra.inbasket.model.DeficiencyOrder;
import com.brivitra.inbasket.model.IBCommand;

public class HIMCommandExecutor extends NewCommandExecutor {
    @Override
    protected void handleCommand(String messageID, String messageTypeID, String recipientHandle, int membershipCode,
                                 int recipientStatus, IBCommand command) {
        sendCommand(new ExecuteCommand.Request(messageID, recipientHandle, messageTypeID, null, command.getCommandID(),
                getPatient() != null ? getPatient().getPatientID() : null, recipientStatus, deficiencyIds(command)),
                ExecuteCommand.NAME);
    }

    /** The deficiency IDs of the command's orders joined by ','; null when it carries none. */
    static String deficiencyIds(IBCommand command) {
        if (!(command.getParameters() instanceof HIMCommandParameters)
                || ((HIMCommandParameters) command.getParameters()).getDeficiencyModel() == null) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (DeficiencyOrder order : ((HIMCommandParameters) command.getParameters()).getDeficiencyModel().getOrders()) {
            ids.append(ids.length() > 0 ? "," : "").append(order.getDeficiencyID());
        }
        return ids.toString();
    }
}
