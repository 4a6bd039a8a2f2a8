/*
 * An amount of the MAR (a dose, a rate, a dosing parameter) with its unit as a category value.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.clinical.model.measurables.AbstractMeasurable;
import com.brivitra.model.CategoryValue;

public class CategoryMeasurable extends AbstractMeasurable<Double> {
    private CategoryValue categoryUnit;

    public CategoryMeasurable() {
    }

    public CategoryMeasurable(String amount, CategoryValue unit) {
        super(amount);
        this.categoryUnit = unit;
    }

    public CategoryMeasurable(CategoryMeasurable other) {
        this(other == null ? null : other.getAmount(), other == null ? null : other.getCategoryUnit());
    }

    public CategoryValue getCategoryUnit() {
        return categoryUnit;
    }

    public void setUnit(CategoryValue unit) {
        this.categoryUnit = unit;
    }

    @Override
    public String getUnit() {
        return categoryUnit == null ? null : categoryUnit.getTitle();
    }

    @Override
    protected Double parse(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        String unit = getUnit();
        return getAmount() == null ? "" : (unit == null ? getAmount() : getAmount() + " " + unit);
    }

    /**
     * @return whether the amount is a number, or a range of two numbers whose lower end is not
     *         above its upper end.
     */
    public static boolean hasValidBounds(String amount) {
        CategoryMeasurable measurable = new CategoryMeasurable(amount, null);
        String[] bounds = bounds(amount);
        Double lower = measurable.getLowerBound();
        Double upper = measurable.getUpperBound();
        return bounds.length > 0 && lower != null && upper != null && lower <= upper;
    }

    /**
     * @return whether the other amount's numbers lie within this amount's bounds.
     */
    public boolean hasInRange(CategoryMeasurable other) {
        Double lower = getLowerBound();
        Double upper = getUpperBound();
        if (other == null || lower == null || upper == null || other.getLowerBound() == null) {
            return false;
        }
        return other.getLowerBound() >= lower && other.getUpperBound() <= upper;
    }
}
