/*
 * The rate of an order or an admin, with its unit.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.model.CategoryValue;

public class Rate extends CategoryMeasurable {
    public Rate() {
    }

    public Rate(String amount, CategoryValue unit) {
        super(amount, unit);
    }

    public Rate(CategoryMeasurable other) {
        super(other);
    }
}
