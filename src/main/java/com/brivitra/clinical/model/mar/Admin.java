/*
 * One administration of a medication order, as it sits in a session's cart (keyed by its order)
 * and goes to the server in SaveAdmins and RemoveAdmins. SaveAdmins marks it with the pending
 * type it was sent under, and it carries the alerts raised (and answered) while it was documented.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Admin implements Serializable {
    private String orderID;
    private PendingType pendingType;
    private boolean isInfusionPumpProgrammable;
    private Date instantAdministered;
    private ArrayList<AlertModel> alerts = new ArrayList<>();
    private Medication medication;

    /**
     * Records an alert answered for this administration; it is filed with the admin.
     */
    public void addAlert(AlertModel alert) {
        alerts.add(alert);
    }

    /**
     * @return the medication (order) this administration is of.
     */
    public Medication getMedication() {
        return medication;
    }

    /**
     * @return the meds (of the given ones) of the orders that come before this admin's order in
     *         its FollowedBy group, in order; empty when the order is not FollowedBy-linked.
     */
    public List<Medication> getPreviousFollowedByMeds(Map<String, Medication> meds) {
        List<Medication> previous = new ArrayList<>();
        Medication med = meds != null ? meds.get(orderID) : null;
        if (med == null || med.getLinkedOrderType() != LinkedOrderType.FollowedBy) {
            return previous;
        }
        for (String linkedOrderID : med.getLinkedOrders()) {
            if (linkedOrderID.equals(orderID)) {
                break;
            }
            Medication linked = meds.get(linkedOrderID);
            if (linked != null) {
                previous.add(linked);
            }
        }
        return previous;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /**
     * @return when the medication is (to be) given; the admin's key among its order's admins.
     */
    public Date getInstantAdministered() {
        return instantAdministered;
    }

    public PendingType getPendingType() {
        return pendingType;
    }

    public void setPendingType(PendingType pendingType) {
        this.pendingType = pendingType;
    }

    public boolean getIsInfusionPumpProgrammable() {
        return isInfusionPumpProgrammable;
    }

    public void setIsInfusionPumpProgrammable(boolean isInfusionPumpProgrammable) {
        this.isInfusionPumpProgrammable = isInfusionPumpProgrammable;
    }
}
