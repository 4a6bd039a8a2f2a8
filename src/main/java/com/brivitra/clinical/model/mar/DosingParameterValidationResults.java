/*
 * What validating a documented dosing parameter found. The results are bit flags (the server may
 * combine them); fromInt reads the server's number.
 */
package com.brivitra.clinical.model.mar;

public enum DosingParameterValidationResults {
    NoError(0),
    Overdose(1),
    Underdose(2),
    LockoutOverdose(4),
    LockoutUnderdose(8),
    NotOrdered(16),
    WrongUnit(32),
    Calculation(64),
    CalculationNoDose(128),
    LoadingDoseNotExpected(256);

    private final int value;

    DosingParameterValidationResults(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the result of that number, or for combined results the first one it holds; NoError if it holds none.
     */
    public static DosingParameterValidationResults fromInt(int value) {
        for (DosingParameterValidationResults result : values()) {
            if ((result.value & value) != 0) {
                return result;
            }
        }
        return NoError;
    }
}
