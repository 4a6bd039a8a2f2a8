/*
 * Very important alert that has no admin, so it is built from the session's settings only. The
 * caller-supplied text is shown unchanged as the title, and the message is a fixed resource
 * string. Reasons come from the system settings' flowsheet-not-documented list.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.AdminAlertBase;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.model.CategoryList;

public class FlowsheetNotDocumentedAlert extends AdminAlertBase{

    private String text;

    public FlowsheetNotDocumentedAlert(Context context, MARSession session, String text) {
        super(context, session.getPatientSettings(), session.getSystemSettings());

        this.text=text;
    }


    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getFlowsheetNotDocumentedReasons();
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.VeryImportant;
    }

    @Override
    protected String getTitle() {
        return text;
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.flowsheetNotDocumentedMessage);
    }

}
