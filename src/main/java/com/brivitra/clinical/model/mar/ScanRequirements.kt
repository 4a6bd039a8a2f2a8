/*
 * When documenting an admin asks for a scan: of the patient's wristband (first, or last when the
 * patient's settings want the patient scanned after the medications) and of the medication.
 */
package com.brivitra.clinical.model.mar

private fun actionNeedsScan(action: Action?): Boolean = action != null && action.requireScan

/** Before documenting: the patient first, unless scanned last, when the order needs a scan and the admin's alerts are on. */
fun shouldPromptOnPreAdminForPatientScan(session: MARSession, admin: Admin, medication: Medication): Boolean =
    !session.patientSettings.requirePatientScanLast && medication.requireScan && !admin.suppressAlerts(admin.action)

/** Before documenting: the medication, when the order needs a scan and the admin's alerts are on. */
fun shouldPromptOnPreAdminForMedicationScan(session: MARSession, admin: Admin, medication: Medication): Boolean =
    medication.requireScan && !admin.suppressAlerts(admin.action)

/** A new action needing a scan, where the earlier one did not, asks for the patient (unless scanned last). */
fun shouldPromptOnActionChangeForPatientScan(session: MARSession, admin: Admin, newAction: Action?, oldAction: Action?): Boolean =
    !session.patientSettings.requirePatientScanLast && actionNeedsScan(newAction) && !actionNeedsScan(oldAction)

/** A new action needing a scan, where the earlier one did not, asks for the order's medication. */
fun shouldPromptOnActionChangeForMedicationScan(session: MARSession, admin: Admin, medication: Medication, newAction: Action?, oldAction: Action?): Boolean =
    medication.requireScan && actionNeedsScan(newAction) && !actionNeedsScan(oldAction)

/** On validating the cart: the patient, when scanned last and the admin's action needs a scan. */
fun shouldPromptOnValidateForPatientScan(session: MARSession, admin: Admin): Boolean =
    session.patientSettings.requirePatientScanLast && actionNeedsScan(admin.action)
