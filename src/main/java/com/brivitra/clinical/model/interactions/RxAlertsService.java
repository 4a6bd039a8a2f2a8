/*
 * The pharmacy alerts state the server hands the MAR and takes back on each interactions load,
 * override save and pre-save check: the alerts on the patient's orders, by order ID, and the
 * critical dose alerts of the orders whose ordered dose is critical (LoadMAR hands the first).
 */
package com.brivitra.clinical.model.interactions;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.model.CategoryList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RxAlertsService implements Serializable {
    private HashMap<String, RxAlert> alerts;
    private HashMap<String, ArrayList<CriticalDoseAlertModel>> criticalDoseAlerts;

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
     * @return the order's critical dose alerts (never null; empty for none).
     */
    public ArrayList<CriticalDoseAlertModel> getCriticalDoseAlerts(String orderID) {
        ArrayList<CriticalDoseAlertModel> doseAlerts = criticalDoseAlerts == null ? null : criticalDoseAlerts.get(orderID);
        return doseAlerts == null ? new ArrayList<>() : doseAlerts;
    }

    /**
     * @return whether the order's critical dose warning is shown to the user documenting the admin:
     *         when the order has critical dose alerts, unless the user has answered them already.
     */
    public boolean shouldShowCriticalDoseWarning(Admin admin, String userID, CategoryList doseUnits) {
        ArrayList<CriticalDoseAlertModel> doseAlerts = getCriticalDoseAlerts(admin.getOrderID());
        if (doseAlerts.isEmpty()) {
            return false;
        }
        RxAlert alert = doseAlerts.get(0).getCriticalAlert();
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
