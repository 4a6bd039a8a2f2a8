/*
 * Menus of the orders screens.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

public final class OrdersMenuIds {
    private OrdersMenuIds() {
    }

    /** Discard changes and add a diagnosis, on the diagnosis association screen. */
    public static final int diagnosisAssociation = R.menu.orders_diagnosis_association;
}
