/*
 * A text alert whose default button is OK and returns AlertResult.OK; setupOk runs after the
 * parent constructor, so its assignments replace the parent's defaults.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class OkAlert extends TextAlert {

    public OkAlert(Context context, String titleText, String messageText, AlertSeverity severity) {
        super(context, titleText, messageText, severity);
        setupOk();
    }

    private void setupOk() {
        defaultButtonType = AlertButtonType.OK;
        defaultResult = AlertResult.OK;
        AlertResult goBackResult = AlertResult.GoBack;
    }
}
