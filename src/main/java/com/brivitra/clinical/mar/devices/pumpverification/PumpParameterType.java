/*
 * Lists the kinds of pump parameter, and fromInt maps an integer to a constant by its declaration
 * position, so reordering or inserting constants changes that mapping.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

public enum PumpParameterType {
    Dose,
    Rate,
    Concentration,
    Duration,
    VTBI,
    PatientWeight,
    PatientHeight,
    PatientBSA,
    Volume,
    LoadingDose,
    DosesPerHour,
    BolusDose,
    Lockout,
    BasalRate,
    DoseLimitInHours;

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final PumpParameterType[] values = PumpParameterType.values();

    public static PumpParameterType fromInt(final int i) {
        // Out-of-range input yields null rather than throwing: 0 gives Dose, 14 gives
        // DoseLimitInHours, and -1 or 15 give null.
        return i >= 0 && i < values.length ? values[i] : null;
    }
}
