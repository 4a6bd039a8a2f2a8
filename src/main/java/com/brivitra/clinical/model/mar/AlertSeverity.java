/*
 * How severe an alert shown to the user is, from not specified up to critical (and a critical dose).
 */
package com.brivitra.clinical.model.mar;

public enum AlertSeverity {
    NotSpecified,
    LowPrioritySuggestion,
    Important,
    VeryImportant,
    Critical,
    CriticalDose
}
