/*
 * A single-button text alert whose button is labelled Refresh but reports OK, which
 * dismissWithResult records as an Override action.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;

public class RefreshOkAlert extends TextAlert {
    public RefreshOkAlert(Context context, String title, String message) {
        super(context, title, message);
        initResults();
    }

    private void initResults() {
        this.defaultButtonType = AlertButtonType.Refresh;
        this.defaultResult = AlertResult.OK;
    }
}
