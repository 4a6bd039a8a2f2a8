/*
 * Asks the user to confirm a medication with No and Yes buttons, mapped to the Cancel and Continue
 * results. The title is one of three strings, chosen from the two flags, and no fields are shown.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class YesNoAlert extends BaseAlert {
    private final boolean isSingular;
    private final boolean isPrompt;
    private final String medicationName;


    public YesNoAlert(Context context, String medicationName, boolean isScanned, boolean isPrompt) {
        super(context);
        // The scanned flag is stored as isSingular and matters only when isPrompt is true.
        isSingular = isScanned;
        this.isPrompt = isPrompt;
        this.medicationName = medicationName;
    }

    @Override
    protected void addButtons() {
        addButton(AlertButtonType.No, AlertResult.Cancel);
        addButton(AlertButtonType.Yes, AlertResult.Continue);
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Important;
    }

    @Override
    protected String getTitle() {
        // A prompt uses the singular text when scanned and the plural text otherwise. Without a
        // prompt, the plain confirm text is used whatever the scanned flag.
        if (isPrompt == true){
            if (isSingular == true) {
                return getContext().getString(ResourceIds.confirmSingularPromptText, medicationName);
            }
            else {
                return getContext().getString(ResourceIds.confirmPluralPromptText, medicationName);
            }
        }
        else {
            return getContext().getString(ResourceIds.confirmText, medicationName);
        }
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.confirmMessage);
    }

    /**
     * Left empty, so nothing is added to the info layout.
     */
    @Override
    protected void populateFieldSection(LinearLayout infoLayout) {
    }
}
