/*
 * A question the server asks before a patient's encounter is worked in (for example which
 * encounter to use): its id, title, message and the actions the user may choose from. NO_PROMPT
 * stands for an encounter that needs no question; its one action is CONTINUE.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PromptEntity implements Serializable {
    public static final PromptEntity NO_PROMPT = new PromptEntity(null, null, null, Collections.singletonList(PromptActionEntity.CONTINUE));

    public final String PromptID;
    public final String Title;
    public final String Message;
    public final List<PromptActionEntity> Actions;

    public PromptEntity(String promptID, String title, String message, List<PromptActionEntity> actions) {
        PromptID = promptID;
        Title = title;
        Message = message;
        Actions = actions == null ? new ArrayList<PromptActionEntity>() : actions;
    }
}
