/*
 * Critical off-schedule alert about the time an administration was given, declaring its data
 * requirement as Required. Reasons come from the system off-schedule list. The comment and
 * override texts both embed the admin's administered instant, formatted by the application's
 * locale settings.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryList;

public class OffScheduleTimeAlert extends AdminAlert {

    private String medicationName;

    public OffScheduleTimeAlert(Context context, MARSession session, Admin admin) {
        super(context, session.getPatientSettings(), session.getSystemSettings(), admin);
        // The medication name is captured here and reused by getMessage.
        this.medicationName = admin.getMedication().getName();
    }

    @Override
    protected DataRequirement getDataRequirement() {
        return DataRequirement.Required;
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getOffScheduleReasons();
    }

    @Override
    protected String getCommentText() {
        // The context must be a HaikuActivity whose application is a HaikuApplication, or these
        // casts throw ClassCastException. The administered instant is read at call time, not at
        // construction.
        return this.context.getString(ResourceIds.offScheduleTimeComment,
                ((HaikuApplication) ((HaikuActivity) this.context)
                        .getApplication())
                        .getLocaleSettings()
                        .formatDateTime(getAdmin().getInstantAdministered()));
    }

    @Override
    protected String getOverrideText() {
        return this.context.getString(ResourceIds.offScheduleTimeOverrideText, ((HaikuApplication) ((HaikuActivity) this.context).getApplication()).getLocaleSettings().formatDateTime(getAdmin().getInstantAdministered()));
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.OffSchedule;
    }

    @Override
    protected String getTitle() {
        // When reasons are available the title asks for one; otherwise a plain off-schedule time
        // text is shown.
        if (hasReasons()) {
            return getContext().getString(ResourceIds.offScheduleTimeReasonText);
        } else {
            return getContext().getString(ResourceIds.offScheduleTimeText);
        }
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.offScheduleTimeMessage, this.medicationName);
    }

}
