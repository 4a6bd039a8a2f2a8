/*
 * Routes the outcome of a patient alert to hooks that subclasses supply. notifyAlertResult needs a
 * non-null model, runs prepareAlert to tag it as PatientNotScanned and copy the result's action,
 * and then takes one of three paths: the skip path, onPatientIdFound, or onOtherResult. Subclasses
 * then call applyAlertResult, which records the alt ID, updates the scan manager and fires the
 * hook that matches the result.
 */
package com.brivitra.clinical.alerts

import android.text.TextUtils
import com.brivitra.clinical.components.activities.RoverPatientActivity
import com.brivitra.clinical.model.mar.AlertModel
import com.brivitra.clinical.model.mar.AlertResult
import com.brivitra.clinical.model.mar.AlertType
import com.brivitra.haiku.android.solberen.PatientScanManager

abstract class AlertResultHandler(protected val patientActivity: RoverPatientActivity, private val scanManager: PatientScanManager) :
    AlertResultCallback {
    protected abstract fun onPatientIdFound(
        patientId: String,
        alertResult: AlertResult,
        alertModel: AlertModel
    )

    open fun prepareAlert(alertResult: AlertResult, alertModel: AlertModel) {
        alertModel.type = AlertType.PatientNotScanned
        alertModel.action = alertResult.toAlertAction()
    }

    /**
     * Defaults to false, so every alert goes on past the skip check unless a subclass overrides
     * this.
     */
    protected open fun shouldSkipAlert(alertResult: AlertResult, alertModel: AlertModel): Boolean = false
    protected abstract fun onOtherResult(alertResult: AlertResult, alertModel: AlertModel)
    abstract fun onAltIdUpdated(id: String, altId: String)
    abstract fun onPatientOverridden(alertModel: AlertModel)
    abstract fun onScanOverridden(alertModel: AlertModel)
    abstract fun onAlertDismissed(alertModel: AlertModel)

    override fun notifyAlertResult(
        alertResult: AlertResult,
        alertModel: AlertModel?,
        alertModels: @JvmSuppressWildcards List<AlertModel?>?
    ) {
        if (alertModel == null) {
            throw IllegalStateException("Alert model cannot be null")
        }
        prepareAlert(alertResult, alertModel)
        if (shouldSkipAlert(alertResult, alertModel)) {
            // A skipped alert clears the alt ID and is reported as overridden, and the scan
            // manager is never told.
            alertModel.setAltID("")
            onPatientOverridden(alertModel)
        } else {
            // Only Override with a non-empty patientID reaches onPatientIdFound. An Override with
            // an empty or null ID goes to onOtherResult, as does every other result.
            if (alertResult == AlertResult.Override &&
                !TextUtils.isEmpty(alertModel.patientID)
            ) {
                onPatientIdFound(alertModel.patientID, alertResult, alertModel)
            } else {
                onOtherResult(alertResult, alertModel)
            }
        }
    }

    protected fun applyAlertResult(
        alertResult: AlertResult,
        alertModel: AlertModel,
        altId: String
    ) {
        // The alt ID is stored on the model before any hook runs, so every branch sees it,
        // including the dismiss branch.
        alertModel.altID = altId
        when (alertResult) {
            AlertResult.Override -> {
                // Override hands the alt ID to the scan manager's override call. ScanOverride
                // below only stores it as lastScanAltID.
                scanManager.onPatientScanOverridden(altId)
                onPatientOverridden(alertModel)
            }

            AlertResult.ScanOverride -> {
                scanManager.lastScanAltID = altId
                onScanOverridden(alertModel)
            }

            else -> onAlertDismissed(alertModel)
        }
    }
}
