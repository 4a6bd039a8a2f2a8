/*
 * Pairs a numeric value and a limit with a Level; status is assigned separately and stays null
 * until set.
 */
package com.brivitra.clinical.flowsheets.templateview;

/**
 * Holds a value, a limit and a {@link #status}.
 */
public class ValueStatus {

    public final double value;
    public final double limit;

    public enum Level {
        NORMAL, ABNORMAL_HIGH, ABNORMAL_LOW
    }

    public Level status;

    public ValueStatus(double value, double limit) {
        this.value = value;
        this.limit = limit;
    }

    /**
     * A null status counts as not normal.
     */
    public boolean isNormal() {
        return status == Level.NORMAL;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        if (object instanceof ValueStatus) {
            ValueStatus that = (ValueStatus)object;

            // Equal only when value, limit and status all match.
            equals = this.value == that.value && this.limit == that.limit
                    && this.status == that.status;
        }

        return equals;
    }
}
