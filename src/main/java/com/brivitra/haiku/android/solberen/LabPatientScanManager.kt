package com.brivitra.haiku.android.solberen

/**
 * The specimen collection screen's scan manager: it also keeps the reason a patient scan was
 * overridden while printing labels apart from the one given while collecting. A reset clears both.
 */
class LabPatientScanManager : ForwardingPatientScanManager() {

    var patientScanOverrideReasonDuringPrint: String = ""
    var patientScanOverrideReasonDuringCollect: String = ""

    override fun reset() {
        patientScanOverrideReasonDuringPrint = ""
        patientScanOverrideReasonDuringCollect = ""
        super.reset()
    }
}
