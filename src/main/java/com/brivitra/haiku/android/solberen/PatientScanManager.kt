/*
 * Tracks, for the opened patient and encounter, whether the last barcode scan matched or was
 * overridden. The instance is shared through EpicSettings.sharedObject. onPatientOpened sets the
 * context and clears the scan state, and the scan, override, reset and applyStateFrom calls update
 * the flags. Every change calls onStateChanged, which in debug OnChange mode logs the state and
 * shows a status toast. needsPatientScanPrompt reads the flags to decide whether a scan prompt is
 * still required.
 */
package com.brivitra.haiku.android.solberen

import android.view.LayoutInflater
import android.widget.Toast
import com.brivitra.android.EpicApplication
import com.brivitra.communication.BoundContextType
import com.brivitra.communication.EpicSettings
import com.brivitra.communication.SharedObject
import com.brivitra.haiku.android.R
import com.brivitra.haiku.android.infrastructure.settings.debug.BCMASimpleToastView
import com.brivitra.haiku.android.infrastructure.settings.debug.DebugSettings
import com.brivitra.haiku.android.infrastructure.settings.debug.LogMode
import com.brivitra.haiku.android.text.DeviceTypes
import app.core.environment.AppEnvironment
import java.io.Serializable
import java.lang.ref.WeakReference

open class PatientScanManager : SharedObject(), Serializable {

    /**
     * Transient and weak, so the toast is neither serialized nor kept alive. It is used only to
     * cancel the previous toast.
     */
    @Transient
    private var lastToast: WeakReference<Toast>? = null

    /*
    * The current allowed patient and encounter context.
    * */
    private var patientID: String = ""
    /**
     * Empty means any encounter is accepted by onPatientScan and applyStateFrom.
     */
    private var encounterDAT: String = ""

    /**
     * The private setters mean these flags change only through the scan, override, reset and
     * applyStateFrom methods.
     */
    var lastScanMatchedPatient: Boolean = false
        private set
    var lastScanWasOverridden: Boolean = false
        private set
    /**
     * Every assignment also fires onStateChanged.
     */
    var lastScanAltID: String = ""
        set(value) {
            field = value
            onStateChanged()
        }
    var scanOverrideReason: String = ""
        set(value) {
            field = value
            onStateChanged()
        }



    /**
     * Runs after every state change, and the base version only does debug logging.
     */
    open fun onStateChanged() {
        logStateIfNeeded()
    }

    private fun logStateIfNeeded() {
        // Logs only when the mode is OnChange, the app is debuggable and the device type is
        // supported.
        if (DebugSettings.getInstance().mode == LogMode.OnChange) {
            if (AppEnvironment.applicationInfo().isDebugBuild && DeviceTypes.isSupported()) {
                val logMessage = this.toString()
                AppEnvironment.logInfo("PatientScanManager", logMessage)
                // The previous toast is cancelled first, so only one status toast shows at a time.
                lastToast?.let {
                    val toast = it.get()
                    toast?.cancel()
                }
                val epicApplication = EpicApplication.current()
                epicApplication?.let { application ->
                    val newToast = Toast(application)
                    val view = LayoutInflater.from(application).inflate(R.layout.bcma_simple_toast_view, null) as BCMASimpleToastView
                    view.setTitleText(getScanStatusTitle())
                    view.setMessageText(getScanStatusSubtitle())
                    newToast.view = view
                    newToast.duration = Toast.LENGTH_LONG
                    newToast.show()
                    lastToast = WeakReference(newToast)
                }
            }
        }
    }

    /**
     * A match that was not overridden gives "Scanned", and an override that did not match gives
     * "Overridden". Every other combination, including both flags true, gives "Reset".
     */
    private fun getScanStatusTitle(): String {
        if (lastScanMatchedPatient && !lastScanWasOverridden) {
            return "Patient Scanned"
        } else if (!lastScanMatchedPatient && lastScanWasOverridden) {
            return "Patient Scan Overridden"
        } else {
            return "Patient Scan Reset"
        }
    }

    private fun getScanStatusSubtitle(): String {
        // For example, an alt ID of "A1" gives "(ALT: A1)".
        val altIdPart = if (lastScanAltID.isNotEmpty()) {
            "(ALT: ${lastScanAltID})"
        } else {
            "(No ALT)"
        }

        if (lastScanMatchedPatient && !lastScanWasOverridden) {
            return "Status: Scanned ${altIdPart}"
        } else if (!lastScanMatchedPatient && lastScanWasOverridden) {
            return "Status: Overridden ${altIdPart}"
        } else if (!lastScanMatchedPatient && !lastScanWasOverridden) {
            return "No action taken"
        } else {
            return "Invalid State - Both scanned an overridden ${altIdPart}"
        }

    }

    override fun getBoundContextType(): BoundContextType {
        return BoundContextType.PATIENT
    }

    @JvmOverloads
    fun onPatientScan(patientID: String, encounterDAT: String = "", altID: String = "") {
        // Example: with patient "P1" opened and an empty encounter, scanning ("P1", "E9") matches
        // both, because an empty stored encounter accepts any encounter. With no patient opened, a
        // scan never matches.
        onPatientScan(this.patientID.isNotEmpty() && patientID == this.patientID, this.encounterDAT.isEmpty() || encounterDAT == this.encounterDAT, altID)
    }

    fun onPatientOpened(patientID: String, encounterDAT: String) {
        this.patientID = patientID
        this.encounterDAT = encounterDAT
        // Opening a patient wipes any scan state from the previous context.
        reset()
    }

    /**
     * Copies scan state only when the patient is the same and this manager's encounter is empty or
     * equal. A patient mismatch throws ScanManagerException before the encounter is checked.
     */
    fun applyStateFrom(manager: PatientScanManager) {
        val patientMatch = this.patientID == manager.patientID
        // Only this manager's empty encounter acts as a wildcard, not the other manager's.
        val encounterMatch = this.encounterDAT.isEmpty() || (this.encounterDAT == manager.encounterDAT)
        if (!patientMatch) {
            throw ScanManagerException(this.patientID, manager.patientID)
        } else if (!encounterMatch) {
            throw ScanStateException(this.encounterDAT, manager.encounterDAT)
        } else {
            this.lastScanMatchedPatient = manager.lastScanMatchedPatient
            this.lastScanWasOverridden = manager.lastScanWasOverridden
            this.lastScanAltID = manager.lastScanAltID
            this.scanOverrideReason = manager.scanOverrideReason
            onStateChanged()
        }
    }

    open fun reset() {
        lastScanMatchedPatient = false
        lastScanWasOverridden = false
        lastScanAltID = ""
        scanOverrideReason = ""

        onStateChanged()
    }
    @JvmOverloads
    fun onPatientScanOverridden(altID: String = "", overrideReason: String = "") {
        lastScanMatchedPatient = false
        lastScanWasOverridden = true
        this.lastScanAltID = altID
        this.scanOverrideReason = overrideReason
        onStateChanged()
    }

    @JvmOverloads
    fun onPatientScan(matchedPatient: Boolean, matchedEncounter: Boolean, altID: String = "") {
        // A scan counts as matched only when both the patient and the encounter match.
        this.lastScanMatchedPatient = matchedPatient && matchedEncounter
        this.lastScanWasOverridden = false
        this.lastScanAltID = altID
        this.scanOverrideReason = ""
        onStateChanged()
    }

    open fun needsPatientScanPrompt(): Boolean {
        // A prompt is needed unless the scan matched, or it was overridden with an alt ID or a
        // reason. For example, an override with an empty alt ID and empty reason gives true, while
        // one with reason "X" gives false.
        return !lastScanMatchedPatient && (!lastScanWasOverridden || (lastScanAltID.isEmpty() && scanOverrideReason.isEmpty()))
    }

    override fun toString(): String {
        return "${this::class.java.simpleName}: ${getScanStatusTitle()} - ${getScanStatusSubtitle()}"
    }


    companion object {
        fun getSharedInstance(epicSettings: EpicSettings): PatientScanManager {
            // The cast assumes the shared object registered for this class is a
            // PatientScanManager.
            return epicSettings.sharedObject(PatientScanManager::class.java) as PatientScanManager
        }
    }
}
