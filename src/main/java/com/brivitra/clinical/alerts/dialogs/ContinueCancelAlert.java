/*
 * Reuses OkCancelAlert's dialog and only changes which button types and results its default and
 * cancel buttons use, so it offers Continue and Cancel. Every constructor calls initButtons after
 * super, so these settings replace whatever the parent constructor assigned.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

/**
 * Alert that shows Continue and Cancel but no Override
 */
public class ContinueCancelAlert extends OkCancelAlert {

    public ContinueCancelAlert(Context context, int titleResourceId, int messageResourceId) {
        super(context, titleResourceId, messageResourceId);
        initButtons();
    }

    public ContinueCancelAlert(Context context, int titleResourceId, int messageResourceId, AlertSeverity severity) {
        super(context, titleResourceId, messageResourceId, severity);
        initButtons();
    }

    /**
     * Continue returns AlertResult.Continue and Cancel returns AlertResult.Cancel.
     */
    private void initButtons() {
        defaultButtonType = AlertButtonType.Continue;
        cancelButtonType = AlertButtonType.Cancel;
        defaultResult = AlertResult.Continue;
        cancelResult = AlertResult.Cancel;
    }

    public ContinueCancelAlert(Context context, String titleText, String messageText) {
        super(context, titleText, messageText);
        initButtons();
    }

    public ContinueCancelAlert(Context context, String title, String message, AlertSeverity severity) {
        super(context, title, message, severity);
        initButtons();
    }
}
