/*
 * Reports rescheduling of one or more cart administrations at the times given in overrideTimes,
 * falling back to each admin's recorded administered instant. Administrations that pass the
 * inherited isEarlyAdministration check are picked out. A single survivor goes to
 * OffScheduleAlert2's single-admin initialize, while several produce one message listing each
 * medication with its scheduled time. This alert takes no reasons, actions, comment or override
 * text, and never reports an administration.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RescheduleAlert extends OffScheduleAlert2 {

    public RescheduleAlert(Context context, MARSession session, DateFormatter dFormat, List<String> admins, Map<String, Date> overrideTimes) {
        super(context, session);

        configure(session, dFormat, admins, overrideTimes);

    }

    /**
     * orderIds must hold at least one entry, each present in the cart, because the first entry is
     * read on every path.
     */
    private void configure(MARSession session, DateFormatter dFormat, List<String> orderIds, Map<String, Date> actualTimesMap) {
        List<String> eligAdmin = new ArrayList<>();

        for (String orderId : orderIds) {
            Admin a = session.getCart().getAdmins().get(orderId);
            Date actualTime = actualTimesMap.get(orderId);

            if (actualTime == null) {
                actualTime = a.getInstantAdministered();
            }
            if (isEarlyAdministration(a, actualTime)) {
                eligAdmin.add(orderId);
            }
        }
        // Only the early administrations are listed, unless there are none
        boolean onlyForEligible = !eligAdmin.isEmpty();
        if (onlyForEligible) {
            orderIds = eligAdmin;
        }

        // Example: with orders A and B where only B passes the check, the list becomes [B], so
        // this single-admin path runs with B alone.
        if (orderIds.size() == 1) {

            String admin = orderIds.get(0);
            Admin a = session.getUnvalidatedAdminNotInCart();
            if (a == null){
                a = session.getCart().getAdmins().get(admin);
            }

            setAdmin(a);
            // The map value is passed as is, so it may be null here. The multi-admin path below
            // instead falls back to the admin's administered instant.
            super.initialize(session, dFormat, a, actualTimesMap.get(admin), false);
            return;
        }

        // The header time comes from the first listed order only.
        String admin = orderIds.get(0);
        Date time = actualTimesMap.get(admin);
        if (time == null) {
            time = session.getCart().getAdmins().get(admin).getInstantAdministered();
        }
        Boolean eligible = true;
        String helpMsg = session.getPatientSettings().getRestrictReschedulingMessage();

        // When no administration qualified, the full list is shown under the ineligible header.
        // The button switches to BackDocument, and the restriction message is wrapped in the
        // restricted text.
        if (!onlyForEligible) {
            eligible = false;
            setButtonType(AlertButtonType.BackDocument);
            helpMsg = this.getContext().getString(ResourceIds.rescheduleRestrictedText, session.getPatientSettings().getRestrictReschedulingMessage());
        }

        StringBuilder builder = new StringBuilder();
        if (eligible) {
            builder.append(context.getString(ResourceIds.rescheduleEligibleHeader, dFormat.formatDateTime(time)));
        } else {
            builder.append(context.getString(ResourceIds.rescheduleIneligibleHeader, dFormat.formatDateTime(time)));
        }
        for (String orderId : orderIds) {
            Admin a = session.getCart().getAdmins().get(orderId);
            String formattedTime = context.getString(ResourceIds.rescheduleScheduledTime, dFormat.formatDateTime(a.getInstantScheduled()));
            builder.append(String.format("\n\n%1$s\n%2$s", a.getMedication().getName(), formattedTime));
        }
        message = builder.append("\n\n").append(helpMsg).toString();


    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.rescheduleMessage);
    }

    @Override
    protected boolean hasReasons() {
        return false;
    }

    @Override
    protected boolean hasActions() {
        return false;
    }

    @Override
    public boolean hasAdmin(AlertResult result) {
        return false;
    }

    @Override
    protected String getCommentText() {
        return "";
    }

    @Override
    protected String getOverrideText() {
        return "";
    }

}
