/*
 * Yes/no alert that also offers Cancel.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class YesNoCancelAlert extends YesNoAlert {

    public YesNoCancelAlert(Context context, String title, String message, AlertSeverity severity) {
        super(context, title, message, severity);
    }

    @Override
    protected void addButtons() {
        // Does not call super, so these three replace the parent's buttons, in the order Cancel,
        // No, Yes.
        addButton(AlertButtonType.Cancel, AlertResult.Cancel);
        addButton(AlertButtonType.No, AlertResult.No);
        addButton(AlertButtonType.Yes, AlertResult.Yes);
    }
}
