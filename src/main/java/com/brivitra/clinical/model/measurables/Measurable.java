/*
 * A measured amount with its unit: a single number or a range ("lower-upper") as the server writes
 * it, read as numbers of type T.
 */
package com.brivitra.clinical.model.measurables;

public interface Measurable<T> {
    /**
     * @return the amount as written: a number, a range "lower-upper", or empty.
     */
    String getAmount();

    T getLowerBound();

    T getUpperBound();

    boolean isRange();

    /**
     * @return the unit's display title, or null when there is none.
     */
    String getUnit();
}
