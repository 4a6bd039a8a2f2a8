/*
 * The case numbers MyAndUnassignedFragment's switches give each action and edit type: 0 and 3 by
 * TeamActionType (Unassign 1, Assign 2), 1 and 2 by TreatmentEditType (Assign 1, Unassign 2).
 */
package com.brivitra.clinical.trackboard.myandunassigned;

final class WhenMappings {
    static final int[] $EnumSwitchMapping$0 = {1, 2};
    static final int[] $EnumSwitchMapping$1 = {1, 2};
    static final int[] $EnumSwitchMapping$2 = {1, 2};
    static final int[] $EnumSwitchMapping$3 = {1, 2};

    private WhenMappings() {
    }
}
