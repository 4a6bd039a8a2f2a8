/*
 * The MAR session of the blood pages (BloodHostFragment): one admin at a time, in the Blood
 * service context, over the patient's blood orders.
 */
package com.brivitra.clinical.model.blood;

import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.ServiceContext;
import com.brivitra.clinical.model.mar.SingleAdminSession;
import com.brivitra.communication.EpicSettings;

public final class BloodSession extends SingleAdminSession {

    public BloodSession(EpicSettings epicSettings) {
        super(epicSettings);
    }

    @Override
    protected ServiceContext getServiceContext() {
        return ServiceContext.Blood;
    }

    @Override
    public RoverSessionType getSessionType() {
        return RoverSessionType.Blood;
    }

    /**
     * @return whether any of the session's orders is a blood order.
     */
    public boolean hasAssociatedBloodOrders() {
        if (getMeds() != null) {
            for (Medication medication : getMeds().values()) {
                if (medication.isBlood()) {
                    return true;
                }
            }
        }
        return false;
    }
}
