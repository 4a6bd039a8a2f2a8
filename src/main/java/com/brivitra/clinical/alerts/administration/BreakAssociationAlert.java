/*
 * OK/Cancel alert confirming that an association should be broken.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.dialogs.OkCancelAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;

public class BreakAssociationAlert extends OkCancelAlert {

    public BreakAssociationAlert(Context context, String header, String message) {
        super(context, header, message);
        initButtons();
    }

    private void initButtons() {
        // The OK button is labelled BreakAssociation but returns AlertResult.Override, so callers
        // treat it as an override.
        this.defaultButtonType = AlertButtonType.BreakAssociation;
        this.cancelButtonType = AlertButtonType.Cancel;
        this.defaultResult = AlertResult.Override;
        this.cancelResult = AlertResult.Cancel;
    }
}
