/*
 * One answer to a PromptEntity: its id (sent back as the PromptSelection's action) and its title.
 * CONTINUE goes on with the encounter as it is.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient;

import java.io.Serializable;

public final class PromptActionEntity implements Serializable {
    public static final PromptActionEntity CONTINUE = new PromptActionEntity(null, null);

    public final String ActionID;
    public final String Title;

    public PromptActionEntity(String actionID, String title) {
        ActionID = actionID;
        Title = title;
    }
}
