/*
 * What the user did with an alert: nothing yet, overrode it, cancelled what raised it, answered
 * it with a barcode scan, or used a partial package.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.util.ValueHolder;

import app.donation.model.OverrideAction;

public enum AlertAction implements ValueHolder<Integer> {
    None,
    Override,
    CancelAlert,
    BarcodeScan,
    UsePartialPackage;

    /**
     * The number the worklist files with an ALT: the declaration order.
     */
    @Override
    public Integer getValue() {
        return ordinal();
    }

    // --- blood (MAR 2)

    /**
     * @return the alert action of the nurse's answer to a blood scan warning (a cancel cancels the
     *         alert).
     */
    public static AlertAction fromBloodAlertAction(OverrideAction action) {
        if (action == null) {
            return None;
        }
        switch (action) {
            case Override: return Override;
            case Cancelled: return CancelAlert;
            default: return None;
        }
    }
}
