/*
 * A measurable kept as its written amount; the bounds are the amount's numbers, parsed by the
 * subclass.
 */
package com.brivitra.clinical.model.measurables;

import android.text.TextUtils;

import java.io.Serializable;

public abstract class AbstractMeasurable<T> implements Measurable<T>, Serializable {
    private String amount;

    protected AbstractMeasurable() {
    }

    protected AbstractMeasurable(String amount) {
        this.amount = amount;
    }

    @Override
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * @return the number written in text, or null when it is not one.
     */
    protected abstract T parse(String text);

    @Override
    public boolean isRange() {
        return bounds(amount).length == 2;
    }

    @Override
    public T getLowerBound() {
        String[] bounds = bounds(amount);
        return bounds.length == 0 ? null : parse(bounds[0]);
    }

    @Override
    public T getUpperBound() {
        String[] bounds = bounds(amount);
        return bounds.length == 0 ? null : parse(bounds[bounds.length - 1]);
    }

    /**
     * @return the pieces of an amount: none when empty, one number, or the two ends of a range
     *         "lower-upper" (a leading minus belongs to the lower end).
     */
    protected static String[] bounds(String amount) {
        if (TextUtils.isEmpty(amount) || amount.trim().isEmpty()) {
            return new String[0];
        }
        String text = amount.trim();
        int dash = text.indexOf('-', 1);
        if (dash < 0) {
            return new String[]{text};
        }
        return new String[]{text.substring(0, dash).trim(), text.substring(dash + 1).trim()};
    }
}
