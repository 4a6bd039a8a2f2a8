/*
 * The dose of an order or an admin, with its unit.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.model.CategoryValue;

public class Dose extends CategoryMeasurable {
    public Dose() {
    }

    public Dose(String amount) {
        super(amount, null);
    }

    public Dose(String amount, CategoryValue unit) {
        super(amount, unit);
    }

    public Dose(CategoryMeasurable other) {
        super(other);
    }
}
