/*
 * The vitals check of the order entry: what a check of the patient's vitals found, the alerts
 * the user reviews before saving.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.orders.model.Alert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Vitals {
    private Vitals() {
    }

    public static final class CheckInfo implements Serializable {
        private Alert[] _alerts;

        public List<Alert> getAlerts() {
            return _alerts != null ? new ArrayList<>(Arrays.asList(_alerts)) : new ArrayList<>();
        }
    }
}
