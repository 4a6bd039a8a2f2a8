/*
 * The dispense-as-written choice of a medication order: whether it is on.
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

public class DAWDisplayItem implements Serializable {
    private boolean _DAW;

    public boolean getDAW() {
        return _DAW;
    }
}
