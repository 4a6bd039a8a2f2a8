/*
 * Where the user opened a patient's chart from; screens keep it with the open patient and hand it
 * on to the screens they start.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient;

public enum OpenPatientSource {
    Unspecified,
    PatientList,
    Barcoding,
    PushNotification,
    SecureChat,
    InBasketMessage,
    Brain
}
