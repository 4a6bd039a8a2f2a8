/*
 * How long an administration (an infusion) runs, with its unit.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.model.CategoryValue;

public class Duration extends CategoryMeasurable {
    public Duration() {
    }

    public Duration(String amount, CategoryValue unit) {
        super(amount, unit);
    }

    public Duration(CategoryMeasurable other) {
        super(other);
    }
}
