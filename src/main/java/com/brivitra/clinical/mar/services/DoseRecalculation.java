/*
 * Carries the outcome of a dose recalculation as four strings: the calculation text, an error
 * message, and the new value and unit. Nothing here links them, so readers decide whether the
 * error or the value applies.
 */
package com.brivitra.clinical.mar.services;

/**
 * The result of recalculating a dose.
 */
public class DoseRecalculation {

    private String _calculation;
    private String _error;
    private String _recalculatedUnit;
    /**
     * The value is text, not a number, so it keeps whatever format it was given.
     */
    private String _recalculatedValue;

    public String getCalculation() {
        return _calculation;
    }

    public String getError() {
        return _error;
    }

    public String getRecalculatedUnit() {
        return _recalculatedUnit;
    }

    public String getRecalculatedValue() {
        return _recalculatedValue;
    }

    public void setCalculation(String calculation) {
        this._calculation = calculation;
    }

    public void setError(String error) {
        this._error = error;
    }

    public void setRecalculatedUnit(String recalculatedUnit) {
        this._recalculatedUnit = recalculatedUnit;
    }

    public void setRecalculatedValue(String recalculatedValue) {
        this._recalculatedValue = recalculatedValue;
    }
}
