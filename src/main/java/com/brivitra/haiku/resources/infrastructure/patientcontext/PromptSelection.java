/*
 * The user's answer to a prompt shown while a patient is opened: which prompt, and which of its
 * actions was chosen. Sent back with the next open request.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext;

import java.io.Serializable;

public final class PromptSelection implements Serializable {
    public final String PromptID;
    public final String ActionID;

    public PromptSelection(String promptID, String actionID) {
        PromptID = promptID;
        ActionID = actionID;
    }
}
