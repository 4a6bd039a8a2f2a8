/*
 * The kinds of patient lookup screens; a lookup screen names its kind through getLookupType.
 */
package com.brivitra.patientmanagement.patientlookup;

public final class PatientLookupTypes {

    public enum LookupType {
        SecureChatMessage
    }

    private PatientLookupTypes() {
    }
}
