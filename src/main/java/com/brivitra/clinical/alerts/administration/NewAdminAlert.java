/*
 * OK/Cancel alert whose OK button is NewAdmin and returns NewAdmin, while Cancel returns Cancel.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.OkCancelAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class NewAdminAlert extends OkCancelAlert {

    public NewAdminAlert(Context context) {
        super(context, ResourceIds.newAdminTitle, ResourceIds.newAdminMessage);
        // Button types and results are set after super in both constructors, so subclasses get the
        // same mapping.
        initButtons();
    }

    private void initButtons() {
        this.defaultButtonType = AlertButtonType.NewAdmin;
        this.cancelButtonType = AlertButtonType.Cancel;
        this.defaultResult = AlertResult.NewAdmin;
        this.cancelResult = AlertResult.Cancel;
    }

    /**
     * Lets subclasses supply their own title, message and severity while keeping the same buttons.
     */
    protected NewAdminAlert(Context context, String title, String message, AlertSeverity severity) {
        super(context, title, message, severity);
        initButtons();
    }
}
