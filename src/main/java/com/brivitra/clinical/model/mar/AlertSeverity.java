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
    CriticalDose;

    /**
     * @return the severity's number (its place in this list), as layouts' attributes give it.
     */
    public Integer getValue() {
        return ordinal();
    }

    /**
     * @return the severity of the number, NotSpecified for an unknown one.
     */
    public static AlertSeverity fromValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : NotSpecified;
    }

    /**
     * @return the alert severity a flowsheet save message of the severity is shown with: information
     * as a suggestion, a warning as important, an error as critical; none as NotSpecified.
     */
    public static AlertSeverity fromSaveDataMessageSeverity(com.brivitra.haiku.resources.flowsheets.MessageSeverity severity) {
        if (severity == null) {
            return NotSpecified;
        }
        switch (severity) {
            case Information:
                return LowPrioritySuggestion;
            case Warning:
                return Important;
            default:
                return Critical;
        }
    }

    /**
     * @return the alert severity a server alert template's severity is shown with: red as
     * critical, orange as very important, yellow as important, white as a suggestion; none as
     * NotSpecified.
     */
    public static AlertSeverity fromAlertTemplateSeverity(com.brivitra.clinical.model.AlertTemplateSeverity severity) {
        if (severity == null) {
            return NotSpecified;
        }
        switch (severity) {
            case Red:
                return Critical;
            case Orange:
                return VeryImportant;
            case Yellow:
                return Important;
            default:
                return LowPrioritySuggestion;
        }
    }
}
