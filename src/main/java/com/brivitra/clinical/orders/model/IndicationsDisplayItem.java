/*
 * The indications of use chosen on an order, and whether any of them is linked to a diagnosis
 * (those diagnoses are saved with the order).
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

public class IndicationsDisplayItem implements Serializable {
    private boolean _hasLinkedDiagnoses;

    public boolean getHasLinkedDiagnoses() {
        return _hasLinkedDiagnoses;
    }
}
