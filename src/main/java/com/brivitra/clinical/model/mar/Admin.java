/*
 * One administration of a medication order, as it sits in a session's cart (keyed by its order)
 * and goes to the server in SaveAdmins and RemoveAdmins. SaveAdmins marks it with the pending
 * type it was sent under, and it carries the alerts raised (and answered) while it was documented.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Admin implements Serializable {
    private String orderID;
    private PendingType pendingType;
    private boolean isInfusionPumpProgrammable;
    private Date instantAdministered;
    private ArrayList<AlertModel> alerts = new ArrayList<>();

    /**
     * Records an alert answered for this administration; it is filed with the admin.
     */
    public void addAlert(AlertModel alert) {
        alerts.add(alert);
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
