/*
 * The pharmacy alerts state the server hands the MAR and takes back on each interactions load,
 * override save and pre-save check: the alerts on the patient's orders, by order ID.
 */
package com.brivitra.clinical.model.interactions;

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
}
