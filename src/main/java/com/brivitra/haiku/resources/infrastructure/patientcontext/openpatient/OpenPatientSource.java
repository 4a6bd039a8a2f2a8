/*
 * Where the user opened a patient from; kept with the opened patient and handed on to the checks
 * (break-the-glass, encounter) that opening a chart runs.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient;

public enum OpenPatientSource {
    Unspecified,
    PatientList,
    Barcoding,
    Brain,
    InBasketMessage,
    PushNotification,
    SecureChat
}
