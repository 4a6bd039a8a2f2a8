/*
 * Reuses OkCancelAlert but remaps its buttons, so the default is Continue and the cancel button is
 * Go Back, each returning the matching result. initButtons runs after the parent constructor, so
 * these values replace the parent's.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

/*
      Alert that shows Continue and back buttons but no Override
     */
public class ContinueGoBackAlert extends OkCancelAlert {

    public ContinueGoBackAlert(Context context, String title, String message, AlertSeverity severity) {
        super(context, title, message, severity);
        initButtons();
    }

    private void initButtons() {
        defaultButtonType = AlertButtonType.Continue;
        cancelButtonType = AlertButtonType.GoBack;
        defaultResult = AlertResult.Continue;
        cancelResult = AlertResult.GoBack;
    }

}
