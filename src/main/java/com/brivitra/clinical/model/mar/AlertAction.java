/*
 * What the user did with an alert: nothing yet, overrode it, cancelled what raised it, answered
 * it with a barcode scan, or used a partial package.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.util.ValueHolder;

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
}
