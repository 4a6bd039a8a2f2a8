/*
 * The treatment team change the list made last, which an undo takes back.
 */
package com.brivitra.clinical.trackboard.common;

import com.brivitra.clinical.trackboard.model.TreatmentEditType;

public enum TeamActionType {
    Unassign,
    Assign;

    public static TeamActionType of(TreatmentEditType editType) {
        return editType == TreatmentEditType.Assign ? Assign : Unassign;
    }
}
