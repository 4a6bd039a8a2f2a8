/*
 * What an HIM command (sign, decline, select deficiencies) carries to its executor: the message's
 * deficiency orders, the session's HIM settings, the folder, the deficiency kind, whether signing
 * needs authentication and, for the legacy select and multi-sign commands, the sign and decline
 * commands they lead to.
 */
package com.brivitra.inbasket.ibcommand.himactions;

import com.brivitra.inbasket.cosign.HIMSystemConfig;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.him.DefModel;

import java.io.Serializable;

public class HIMCommandParameters implements Serializable {
    private final DefModel deficiencyModel;
    private final HIMSystemConfig systemConfig;
    private final IBCommand signCommand;
    private final IBCommand declineCommand;
    private final String messageTypeId;
    private final HIMDeficiencyType deficiencyType;
    private final boolean authenticationRequired;

    public HIMCommandParameters(DefModel deficiencyModel, String noteId, String noteDAT, HIMSystemConfig systemConfig,
                                String messageTypeId, HIMDeficiencyType deficiencyType, String homeHealthId,
                                String orderGroupId, String comment, boolean authenticationRequired) {
        this(deficiencyModel, noteId, noteDAT, systemConfig, null, null, messageTypeId, deficiencyType, homeHealthId,
                orderGroupId, comment, authenticationRequired);
    }

    public HIMCommandParameters(DefModel deficiencyModel, String noteId, String noteDAT, HIMSystemConfig systemConfig,
                                IBCommand signCommand, IBCommand declineCommand, String messageTypeId,
                                HIMDeficiencyType deficiencyType, String homeHealthId, String orderGroupId,
                                String comment, boolean authenticationRequired) {
        this.deficiencyModel = deficiencyModel;
        this.systemConfig = systemConfig;
        this.signCommand = signCommand;
        this.declineCommand = declineCommand;
        this.messageTypeId = messageTypeId;
        this.deficiencyType = deficiencyType;
        this.authenticationRequired = authenticationRequired;
    }

    public DefModel getDeficiencyModel() {
        return deficiencyModel;
    }
}
