/*
 * Builds the alert raised when an administration is filed against a discontinued medication, in
 * one of two modes chosen at construction. The plain mode takes its title and message from the
 * AdminDescriber. The continue-anyway mode uses fixed resource text and a stronger button label.
 * Whether the alert can file an admin is decided once, from the connection's capability, when the
 * alert is created.
 */
package com.brivitra.clinical.alerts.administration;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.communication.model.HaikuCapability;

public class AdminOnDiscontinuedAlert extends AdminAlert {
    private final AdminDescriber textFormatter;
    private final boolean continueAnyway;
    private final boolean fileAllowed;

    public AdminOnDiscontinuedAlert(HaikuActivity activity, PatientSettings patientSettings, SystemSettings systemSettings, AdminDescriber adminTextFormatter) {
        // Defaults to the plain discontinued mode.
        this(activity, patientSettings, systemSettings, adminTextFormatter, false);
    }

    public AdminOnDiscontinuedAlert(HaikuActivity activity, PatientSettings patientSettings, SystemSettings systemSettings, AdminDescriber adminTextFormatter, boolean continueAnyway) {
        super(activity, patientSettings, systemSettings, adminTextFormatter.getAdmin());
        // Read once here, so later changes to the connection's capabilities do not reach this
        // alert.
        fileAllowed = activity.getEpicConnection().hasCapability(HaikuCapability.FILE_ADMIN_ON_DISCONTINUED_ALERTS);
        this.continueAnyway = continueAnyway;
        this.textFormatter = adminTextFormatter;
    }

    @Override
    protected void addButtons() {
        addButton(AlertButtonType.Cancel, AlertResult.Cancel);

        // Both second buttons return Continue; only the label differs between the two modes.
        if(continueAnyway){
            addButton(AlertButtonType.ContinueAnyway, AlertResult.Continue);
        }else{
            addButton(AlertButtonType.Continue, AlertResult.Continue);
        }
    }

    @Override
    public boolean hasAdmin(AlertResult result) {
        // Ignores which button was pressed: every result, Cancel included, gets the same answer.
        return this.fileAllowed;
    }

    @Override
    protected AlertSeverity getSeverity() {
        if(continueAnyway){
            return AlertSeverity.Critical;
        }else {
            // Only the plain mode can lower the severity: a medication flagged by
            // isWasModifyDiscontinued shows as Important, and all others show as Critical.
            if (getAdmin().getMedication().isWasModifyDiscontinued()) {
                return AlertSeverity.Important;
            }
            return AlertSeverity.Critical;
        }
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.AdminOnDiscontinued;
    }

    @Override
    protected String getTitle() {
        if(continueAnyway){
            return getContext().getString(ResourceIds.continueAnywayTitle);
        }
        return this.textFormatter.getDiscontinueLabel(getContext());
    }

    @Override
    protected String getMessage() {
        if(continueAnyway){
            return getContext().getString(ResourceIds.continueAnywayMessage);
        }
        return this.textFormatter.getDiscontinueMessage(getContext());
    }
}
