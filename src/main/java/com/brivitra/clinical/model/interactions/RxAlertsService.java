/*
 * The pharmacy alerts state the server hands the MAR and takes back on each interactions load,
 * override save and pre-save check: the alerts on the patient's orders, by order ID.
 */
package com.brivitra.clinical.model.interactions;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.model.CategoryList;

import java.io.Serializable;
import java.util.HashMap;

public class RxAlertsService implements Serializable {
    private HashMap<String, RxAlert> alerts;

    /**
     * @return the pharmacy alerts by order ID (never null).
     */
    public HashMap<String, RxAlert> getAlerts() {
        if (alerts == null) {
            alerts = new HashMap<>();
        }
        return alerts;
    }

    public void setAlerts(HashMap<String, RxAlert> alerts) {
        this.alerts = alerts;
    }

    /**
     * @return whether the order's critical dose warning is shown to the user documenting the admin:
     *         unless the user has answered the order's alert already.
     */
    public boolean shouldShowCriticalDoseWarning(Admin admin, String userID, CategoryList doseUnits) {
        RxAlert alert = getAlerts().get(admin.getOrderID());
        if (alert == null || alert.getHxInfo() == null) {
            return true;
        }
        for (RxAlertHxInfo info : alert.getHxInfo().values()) {
            if (userID != null && userID.equals(info.getOverrideUser())) {
                return false;
            }
        }
        return true;
    }
}
