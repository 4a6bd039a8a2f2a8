/*
 * The dosing parameters of a PCA order; each is also an administration field of the same name.
 */
package com.brivitra.clinical.model.mar;

public enum DosingParameterType {
    LoadingDose,
    BolusDose,
    DosesPerHour,
    DoseLimitInHours,
    BasalRate,
    Lockout;

    /**
     * @return the dosing parameter of a PCA field, or null for any other field.
     */
    public static DosingParameterType getDosingParameterType(AdminFieldType type) {
        return AdminFieldType.isPCAType(type) ? valueOf(type.name()) : null;
    }
}
