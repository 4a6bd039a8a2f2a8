/*
 * Checks how dose and rate amounts written as text become numeric bounds, which amount strings
 * count as valid, how an amount is shown with its unit, and how a PCA amount compares with a
 * dosing parameter's ordered amount. Each test builds its own values and shares no state, so the
 * tests can run in any order.
 */
package com.brivitra.clinical.model.mar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.model.CategoryValue;

import org.junit.Test;

/**
 * The amounts of doses and rates the MAR's dose checks and alerts read: numbers, ranges, units, and
 * a PCA parameter documented against the order's.
 */
public class CategoryMeasurableTest {

    /**
     * The amount text is the first constructor argument, and the CategoryValue is the unit.
     */
    @Test
    public void rangesAndSingleAmountsGiveTheirBounds() {
        // "1.5-3" splits at the hyphen into a lower bound of 1.5 and an upper bound of 3.0, so it
        // reports itself as a range.
        Dose range = new Dose("1.5-3", new CategoryValue("mg", "3"));
        assertTrue(range.isRange());
        assertEquals(1.5, range.getLowerBound(), 0);
        assertEquals(3.0, range.getUpperBound(), 0);

        // A leading minus is read as the sign of a single number, not as a range separator, so
        // "-2" is one amount with an upper bound of -2.0.
        Dose negative = new Dose("-2");
        assertFalse(negative.isRange());
        assertEquals(-2.0, negative.getUpperBound(), 0);

        // Text that is empty or not a number gives null bounds rather than zero or an exception.
        assertNull(new Rate("", null).getUpperBound());
        assertNull(new Rate("abc", null).getLowerBound());
    }

    @Test
    public void validBoundsNeedNumbersInOrder() {
        assertTrue(CategoryMeasurable.hasValidBounds("2"));
        assertTrue(CategoryMeasurable.hasValidBounds("1-2"));
        // A range counts as valid only when its lower bound is not above its upper bound; "2-1"
        // fails even though both sides parse.
        assertFalse(CategoryMeasurable.hasValidBounds("2-1"));
        assertFalse(CategoryMeasurable.hasValidBounds("x"));
        assertFalse(CategoryMeasurable.hasValidBounds(""));
        // hasInRange tests a single amount against the bounds of this range: 2 lies within 1 to 4,
        // and 5 does not.
        assertTrue(new Dose("1-4").hasInRange(new Dose("2")));
        assertFalse(new Dose("1-4").hasInRange(new Dose("5")));
    }

    @Test
    public void localizationShowsAmountThenUnit() {
        // The localizer is built with a null argument, and it still formats amounts with their
        // units.
        MeasurableLocalizer localizer = new MeasurableLocalizer(null);
        CategoryValue mg = new CategoryValue("mg", "3");
        assertEquals("2 mg", localizer.getLocalization(new Dose("2", mg)));
        // With no amount, only the unit text is shown, without a leading space.
        assertEquals("mg", localizer.getLocalization(new Dose("", mg)));
        // A null measurable localizes to an empty string, not null.
        assertEquals("", localizer.getLocalization(null));
        // The formatted number is null when there is no amount to format, even though a unit is
        // set.
        assertNull(localizer.getFormattedNumeric(new Dose("", mg)));
    }

    /**
     * The arguments are the entered amount, the ordered parameter, null, and two flags; only the
     * flags change from case to case here.
     */
    @Test
    public void pcaParameterIsCheckedAgainstTheOrderedRange() {
        DosingParameter bolus = new DosingParameter();
        bolus.setType(DosingParameterType.BolusDose);
        bolus.setAmount("1-2");
        DosingParameter lockout = new DosingParameter();
        lockout.setType(DosingParameterType.Lockout);
        lockout.setAmount("10");
        DosingParameter loading = new DosingParameter();
        loading.setType(DosingParameterType.LoadingDose);
        loading.setAmount("5");

        // Against an ordered bolus of 1-2, 1.5 is within range, 3 lies above it (Overdose) and 0.5
        // lies below it (Underdose).
        assertEquals(DosingParameterValidationResults.NoError, Admin.validationResult("1.5", bolus, null, true, false));
        assertEquals(DosingParameterValidationResults.Overdose, Admin.validationResult("3", bolus, null, true, false));
        assertEquals(DosingParameterValidationResults.Underdose, Admin.validationResult("0.5", bolus, null, true, false));
        // For a lockout the check is reversed in meaning: 8 below the ordered 10 gives
        // LockoutUnderdose rather than a plain Underdose.
        assertEquals(DosingParameterValidationResults.LockoutUnderdose, Admin.validationResult("8", lockout, null, true, false));
        // With no ordered parameter, any documented amount is reported as NotOrdered.
        assertEquals(DosingParameterValidationResults.NotOrdered, Admin.validationResult("1", null, null, true, false));
        // Setting the last flag makes a loading dose unexpected, even though 5 equals its ordered
        // amount.
        assertEquals(DosingParameterValidationResults.LoadingDoseNotExpected, Admin.validationResult("5", loading, null, true, true));
        // An empty amount passes when the fourth flag is true; the next line shows the same input
        // giving CalculationNoDose when that flag is false.
        assertEquals(DosingParameterValidationResults.NoError, Admin.validationResult("", bolus, null, true, false));
        assertEquals(DosingParameterValidationResults.CalculationNoDose, Admin.validationResult("", bolus, null, false, false));
        // Text that is not a number never counts as a valid dosing parameter.
        assertFalse(Admin.isValidDosingParameter("x", bolus, null, true, false));
    }
}
