/*
 * A two-button alert offering Retry and Cancel. initButtons is protected and called from the
 * constructor, so a subclass override replaces these choices. Retry is not in dismissWithResult's
 * switch, so it records AlertAction.None.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;

public class RetryCancelAlert extends OkCancelAlert {
    public RetryCancelAlert(Context context, String title, String message) {
        super(context, title, message);
        initButtons();
    }

    protected void initButtons() {
        this.defaultButtonType = AlertButtonType.Retry;
        this.cancelButtonType = AlertButtonType.Cancel;
        this.defaultResult = AlertResult.Retry;
        this.cancelResult = AlertResult.Cancel;
    }
}
