/*
 * Ties an admin alert to one Admin record and writes the result onto the alert model. On override
 * it stores the comment text, adds the admin's order ID and attaches the model to the admin. On
 * clearing the reason it stores the override text and order ID instead. Subclasses supply both
 * texts; the defaults are empty strings.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.dialogs.AdminAlertBase;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;

public abstract class AdminAlert extends AdminAlertBase {
    private Admin admin;

    public AdminAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Admin admin) {
        super(context, patientSettings, systemSettings);

        this.admin = admin;
    }

    @Override
    protected void clearReason() {
        super.clearReason();

        // Runs after super clears the reason, so the cancel comment is written to the model.
        if (hasAdmin(AlertResult.Cancel)) {
            getModel().setComment(getOverrideText());
            getModel().addOrderID(getAdmin().getOrderID());
        }
    }

    public boolean hasAdmin(AlertResult result) {
        // The result argument is not consulted; only a non-null admin matters.
        return getAdmin() != null;
    }

    public Admin getAdmin() {
        return admin;
    }

    protected void setAdmin(Admin admin) {
        this.admin = admin;
    }

    @Override
    protected void onOverride() {
        super.onOverride();

        // super runs first, then the comment and order ID are set before the model is attached to
        // the admin.
        if (hasAdmin(AlertResult.Override)) {
            getModel().setComment(getCommentText());
            getModel().addOrderID(getAdmin().getOrderID());

            getAdmin().addAlert(getModel());
        }
    }

    /**
     * Empty by default, so without an override the stored comment is "".
     */
    protected String getCommentText() {
        return "";
    }

    protected String getOverrideText() {
        return "";
    }
}
