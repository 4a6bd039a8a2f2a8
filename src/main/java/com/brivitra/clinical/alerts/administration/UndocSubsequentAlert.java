/*
 * Shows the header and message text from a CheckForUndocSubsqOnModify response and chooses buttons
 * from its cancel flag. It has no input fields and uses Important severity.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.devices.services.CheckForUndocSubsqOnModify;

public class UndocSubsequentAlert extends BaseAlert {

    private final CheckForUndocSubsqOnModify.Response undocResponse;

    public UndocSubsequentAlert(Context context, CheckForUndocSubsqOnModify.Response response) {
        super(context);

        this.undocResponse = response;
    }

    @Override
    protected void addButtons() {
        // Flag 0 shows Continue only; 1 shows SelectPrevious, Continue and Cancel; 2 shows
        // Continue and Cancel.
        switch (undocResponse.getCancelFlag()) {
            case 0:
                addButton(AlertButtonType.Continue, AlertResult.Continue);
                break;
            case 1:
                addButton(AlertButtonType.SelectPrevious, AlertResult.SelectPrevious);
                addButton(AlertButtonType.Continue, AlertResult.Continue);
                addButton(AlertButtonType.Cancel, AlertResult.Cancel);
                break;
            case 2:
                addButton(AlertButtonType.Continue, AlertResult.Continue);
                addButton(AlertButtonType.Cancel, AlertResult.Cancel);
                break;
            // Any other flag value falls back to the same single Continue button as 0.
            default:
                addButton(AlertButtonType.Continue, AlertResult.Continue);
                break;
        }
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Important;
    }

    @Override
    protected String getTitle() {
        return undocResponse.getMessageText();
    }

    @Override
    protected String getMessage() {
        return undocResponse.getHeaderText();
    }

    @Override
    protected void populateFieldSection(LinearLayout content) {
    }

}
