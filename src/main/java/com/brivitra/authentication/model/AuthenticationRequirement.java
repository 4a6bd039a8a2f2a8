/*
 * Why a user must sign in again inside a task: the workflow the re-authentication (or second
 * sign-in) is for. Its value travels in the authentication screens' arguments and to the server,
 * which answers with the devices allowed for it. A requirement names the server capability it
 * needs, if any. Re-authentications raised inside a task (medication and feeding administration,
 * worklist) show as a dialog over it; the others get a full screen.
 */
package com.brivitra.authentication.model;

import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.util.ValueHolder;

public enum AuthenticationRequirement implements ValueHolder<Integer> {
    UnspecifiedWorkflow(0, false),
    RoverMedicationAdministration(1, true),
    RoverFeedingsAdministration(2, true),
    RoverWorkListAuthentication(3, true),
    RoverChangePIN(4, false);

    private final int value;
    private final boolean dialog;

    AuthenticationRequirement(int value, boolean dialog) {
        this.value = value;
        this.dialog = dialog;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    /** None of the requirements needs a server capability. */
    public HaikuCapability getRequiredCapability() {
        return null;
    }

    public static int[] toValueArray(AuthenticationRequirement... requirements) {
        if (requirements == null) {
            return new int[0];
        }
        final int[] values = new int[requirements.length];
        for (int i = 0; i < requirements.length; i++) {
            values[i] = requirements[i].value;
        }
        return values;
    }

    public static boolean showAsDialog(AuthenticationRequirement requirement) {
        return requirement != null && requirement.dialog;
    }
}
