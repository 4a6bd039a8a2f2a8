/*
 * The order screens' plural strings, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

public final class OrderPlurals {
    private OrderPlurals() {
    }

    public static final int requiredDxCalculations = R.plurals.orders_requiredDxCalculations;
}
