/*
 * A reason the user may give for breaking the glass (a category: value, title, abbreviation),
 * with whether it needs a written explanation (Unknown until the server says).
 */
package com.brivitra.haiku.android.infrastructure.btg;

import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.resources.infrastructure.patientcontext.btg.BTGRequirement;

public class BTGReason extends GenericCategory {
    private BTGRequirement explanationRequirement = BTGRequirement.Unknown;

    public BTGReason(String value, String title, String abbreviation) {
        super(value, title, abbreviation);
    }

    public BTGRequirement getExplanationRequirement() {
        return explanationRequirement;
    }

    public void setExplanationRequirement(BTGRequirement explanationRequirement) {
        this.explanationRequirement = explanationRequirement;
    }
}
