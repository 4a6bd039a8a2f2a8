/*
 * Reuses the two-button layout of OkCancelAlert but relabels it: the default button becomes
 * Continue Anyway with result Continue, and the cancel button becomes Go Back with result GoBack.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

/**
 * Dialog that says "Continue Anyway" and "Go Back"
 */
public class ContinueAnywayAlert extends OkCancelAlert {

    public ContinueAnywayAlert(Context context, String title, String description, AlertSeverity severity) {
        super(context, title, description, severity);
        // Runs after the superclass constructor has already set OK and Cancel, so these values
        // overwrite those.
        initButtons();
    }

    private void initButtons() {
        defaultButtonType = AlertButtonType.ContinueAnyway;
        cancelButtonType = AlertButtonType.GoBack;

        defaultResult = AlertResult.Continue;
        cancelResult = AlertResult.GoBack;
    }
}
