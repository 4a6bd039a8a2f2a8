/*
 * Raises a critical off-schedule alert for an administration that falls under a followed-by order,
 * and lists the medications that come before it. The session and order ID are kept so that the
 * title and message are built from the session's state at the time they are shown, not at
 * construction. Reasons come from the system settings' off-schedule list. The comment recorded
 * with an override is the same followed-by override text.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.model.CategoryList;

import java.util.List;

public class OffScheduleAlert extends AdminAlert {

    private final MARSession session;
    private final String orderId;

    public OffScheduleAlert(Context context, MARSession session, Admin admin) {
        super(context, session.getPatientSettings(), session.getSystemSettings(), admin);

        this.session = session;
        this.orderId = admin.getOrderID();
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getOffScheduleReasons();
    }

    @Override
    protected String getCommentText() {
        return getOverrideText();
    }

    @Override
    protected String getOverrideText() {
        return context.getString(ResourceIds.followedByOverrideText);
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
        // The admin still waiting for validation outside the cart takes precedence. Otherwise the
        // cart's admin for the order ID captured at construction is used, and that admin must then
        // exist.
        Admin a = session.getUnvalidatedAdminNotInCart();
        if (a == null) {
            a = session.getCart().getAdmins().get(orderId);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(ResourceIds.followedByListHeader)).append(":\n");
        List<Medication> previousMeds = a.getPreviousFollowedByMeds(session.getMeds());
        for (Medication med : previousMeds) {
            String route = med.getRouteName();
            // A missing route becomes an empty string, so the line reads "- name  " and null is
            // never printed.
            if(route == null)
                route = "";
            builder.append(String.format("- %s %s \n", med.getName(), route));
        }
        if (hasReasons()) {
            builder.append("\n").append(context.getString(ResourceIds.followedByReasonText));
        }
        return builder.toString();
    }

    @Override
    protected String getMessage() {
        return context.getString(ResourceIds.followedByMessage,session.getMeds().get(orderId).getName());
    }


}
