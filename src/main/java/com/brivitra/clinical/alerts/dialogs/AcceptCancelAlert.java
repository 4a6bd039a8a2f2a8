/*
 * Turns the two-button alert into an Accept/Cancel choice by overwriting the button types and
 * results after the superclass constructors run, for both the plain and the severity-taking
 * constructor.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class AcceptCancelAlert extends OkCancelAlert {
    public AcceptCancelAlert(Context context, String title, String message) {
        super(context, title, message);
        initButtons();
    }

    private void initButtons() {
        this.defaultButtonType = AlertButtonType.Accept;
        this.cancelButtonType = AlertButtonType.Cancel;
        // Continue is one of the results that BaseAlert.dismissWithResult records as an Override
        // action, followed by onOverride.
        this.defaultResult = AlertResult.Continue;
        this.cancelResult = AlertResult.Cancel;
    }

    public AcceptCancelAlert(Context context, String title, String message, AlertSeverity alertSeverity) {
        super(context, title, message, alertSeverity);
        initButtons();
    }
}
