/*
 * Warns about an administration that already exists, reusing ManualEditAlert for the fields and
 * override handling. It adds its own header, message and description formats and uses
 * VeryImportant severity. The title varies with whether reasons are offered and whether the
 * session's cart already holds an admin for the same order.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.ManualEditAlert;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;

public class ExistingAdminAlert extends ManualEditAlert {

    private boolean hasExistingAdmin;

    public ExistingAdminAlert(Context context, MARSession session, Admin admin, String doseAmount, String doseUnit) {
        super(context, session.getPatientSettings(), session.getSystemSettings(), admin, doseAmount, doseUnit);

        // Computed once from the cart's admins, keyed by order ID; later cart changes do not alter
        // the title.
        this.hasExistingAdmin = session.getCart().getAdmins().containsKey(admin.getOrderID());
    }

    @Override
    protected String getMessageFormat() {
        return context.getString(ResourceIds.existingAdminMessageFormat);
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.VeryImportant;
    }

    @Override
    protected String getDescriptionFormat() {
        return context.getString(ResourceIds.existingAdminDescriptionFormat);
    }

    @Override
    protected String getTitle() {
        // Four titles from two flags. Example: reasons offered and the order already in the cart
        // gives existingAdminInCartReasonMessage.
        if (hasReasons())
            if (hasExistingAdmin)
                return getContext().getString(ResourceIds.existingAdminInCartReasonMessage);
            else
                return getContext().getString(ResourceIds.existingAdminReasonMessage);
        else
            if (hasExistingAdmin)
                return getContext().getString(ResourceIds.existingAdminInCartMessage);
            else
                return getContext().getString(ResourceIds.existingAdminMessage);
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.existingAdminHeader);
    }
}
