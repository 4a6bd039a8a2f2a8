/*
 * A warning about a medication (its name as the title) that the user may override (Accept) and
 * may cancel, as the caller allows; with neither allowed it only informs (OK).
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;

public class OverrideWarningAlert extends TextAlert {
    private final boolean allowOverride;
    private final boolean allowCancel;

    public OverrideWarningAlert(Context context, String message, boolean allowOverride, boolean allowCancel) {
        super(context, message, "");
        this.allowOverride = allowOverride;
        this.allowCancel = allowCancel;
    }

    @Override
    protected void addButtons() {
        if (!allowOverride && !allowCancel) {
            super.addButtons();
            return;
        }
        if (allowCancel) {
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
        }
        if (allowOverride) {
            addButton(AlertButtonType.Accept, AlertResult.Override);
        }
    }
}
