/*
 * A new-admin alert with Important severity, an edit-admin message and one extra button that
 * returns EditAdmin.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class EditAdminAlert extends NewAdminAlert {

    private AlertButtonType button;
    private AlertResult result;

    public EditAdminAlert(Context context, String title) {
        super(context, title, context.getString(ResourceIds.editAdminMessage), AlertSeverity.Important);

        // Fills in the extra button type and result; addButtons appends that button after the
        // parent's buttons.
        initButtons();
    }

    private void initButtons() {
        button = AlertButtonType.EditAdmin;
        result = AlertResult.EditAdmin;
    }

    @Override
    protected void addButtons() {
        super.addButtons();

        addButton(button, result);
    }

}
