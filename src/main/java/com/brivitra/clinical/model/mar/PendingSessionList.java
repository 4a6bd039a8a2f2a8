/*
 * The admins the patient's other sessions left pending, as one list of the MAR: a row per pending
 * admin (by its order and time), in the order the MAR load gave them.
 */
package com.brivitra.clinical.model.mar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PendingSessionList extends MedList {
    private final List<PendingAdmin> pendingAdmins = new ArrayList<>();

    public PendingSessionList(MARSession session) {
        isPendingSessionList = true;
        setTab(new Tab());
        ListSection section = new ListSection();
        if (session.getPendingSessions() != null) {
            for (PendingAdmin admin : session.getPendingSessions()) {
                pendingAdmins.add(admin);
                section.getItems().add(new ListItem(admin.getOrderId(), admin.getInstantTaken(), admin.getLine()));
            }
        }
        getSections().add(section);
    }

    /**
     * @return the pending admin of the order at the time; null when none is pending.
     */
    public PendingAdmin findPendingAdmin(String orderID, Date adminTime) {
        for (PendingAdmin admin : pendingAdmins) {
            if (admin.getOrderId().equals(orderID) && (adminTime == null ? admin.getInstantTaken() == null : adminTime.equals(admin.getInstantTaken()))) {
                return admin;
            }
        }
        return null;
    }
}
