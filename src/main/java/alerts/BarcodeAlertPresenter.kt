/*
 * Runs the patient-scan check for a lab workflow: startCheck applies a department's automatic
 * override reason, completes at once, or queues an override alert asking for a patient barcode.
 * handleResponse compares each resolved scan with eptId and then shows an error, replays a pending
 * override, or marks the scan successful. Alert outcomes reach notifyAlertResult, whose handlers
 * file an alert record when the server supports it, report the result, alert ID and reason to the
 * host, then call complete or cancel. alertPending and alertModel carry an override across the
 * validation of its patient ID.
 */
package alerts

import android.text.TextUtils
import app.resource.ids.AppStrings
import com.brivitra.clinical.alerts.AlertManager
import com.brivitra.clinical.alerts.ResultCallback
import com.brivitra.clinical.alerts.dialogs.TextAlert
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert
import com.brivitra.clinical.lab.model.LabSettings
import com.brivitra.clinical.lab.services.ResolveBarcode
import com.brivitra.clinical.lab.services.WorkflowActivity
import com.brivitra.clinical.model.mar.AlertAction
import com.brivitra.clinical.model.mar.AlertModel
import com.brivitra.clinical.model.mar.AlertResult
import com.brivitra.clinical.model.mar.AlertSeverity
import com.brivitra.clinical.model.mar.AlertShownToUser
import com.brivitra.clinical.model.mar.AlertType
import com.brivitra.clinical.model.services.SaveAltECF
import com.brivitra.communication.Command
import com.brivitra.communication.ServiceCallback
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.communication.model.HaikuCapability
import com.brivitra.model.CategoryValue

class BarcodeAlertPresenter<Host>(
    workflowActivity: WorkflowActivity,
    scanRequirement: ScanRequirement,
    private val scenario: CloseMode,
    overrideReasons: List<CategoryValue>,
    private val instructions: String,
    eptID: String,
    eptDAT: String,
    private val department: String?,
    taskID: String,
    private val labSettings: LabSettings
) : BarcodeValidationFragment<Host>(
    workflowActivity,
    scanRequirement,
    overrideReasons, eptID, eptDAT, taskID
) where Host : BaseFragment<Any, Any>, Host : ResultCallback, Host : OverrideResultListener {

    /**
     * True while an Override whose patient ID was sent through onBarcodeReceived waits for
     * handleResponse. It decides which handler notifyAlertResult uses.
     */
    private var alertPending = false
    /**
     * Model of that pending Override, replayed to notifyAlertResult once the scanned patient
     * matches.
     */
    private var alertModel = AlertModel()

    /**
     * Saves the alert record for eptId through SaveAltECF and delivers the outcome to callback.
     * user defaults to ShownToUser, and only the automatic-override path passes anything else.
     */
    private fun fileAlertForModel(
        model: AlertModel,
        callback: ServiceCallback<SaveAltECF.Request, SaveAltECF.Response, BarcodeAlertPresenter<Host>>,
        user: AlertShownToUser = AlertShownToUser.ShownToUser
    ) {
        val epicConnection = epicConnection
        SaveAltECF.fileAlert(
            epicConnection, this, eptId, eptDat, model,
            workflowActivity.alertSource, user, callback
        )
    }

    /**
     * A non-null value means this department overrides the scan without asking the user, as
     * startCheck shows.
     */
    private fun automaticOverrideReason(): CategoryValue? {
        return labSettings.automaticOverrideReasonForDepartment(department, workflowActivity)
    }

    /**
     * Clears the pending flag first so the next alert result takes the normal route. Any result
     * other than Override restarts the whole check, which may show the scan dialog again.
     */
    private fun handlePendingOverride(result: AlertResult, model: AlertModel) {
        alertPending = false
        when (result) {
            AlertResult.Override -> {
                handleAlertOverride(result, model)
            }
            else -> {
                startCheck()
            }
        }
    }

    private fun handleAlertResult(result: AlertResult, model: AlertModel) {
        // An Override that carries a patient ID is not reported yet: the ID is validated as if it
        // had been scanned, and handleResponse later replays this model. An Override whose
        // patientID is null or empty skips this and goes straight to handleAlertOverride.
        if (result == AlertResult.Override && !TextUtils.isEmpty(model.patientID)) {
            alertPending = true
            alertModel = model
            val patientID = model.patientID
            onBarcodeReceived(patientID)
        } else {
            alertPending = false
            when (result) {
                AlertResult.ScanOverride -> {
                    handleScanOverride(result, model)
                }
                AlertResult.Override -> {
                    handleAlertOverride(result, model)
                }
                AlertResult.Cancel, AlertResult.GoBack -> {
                    handleCancelOrGoBack(result, model)
                }
                // DiscardAndContinue reports the result without an alert ID or reason and ends
                // with cancel rather than complete.
                AlertResult.DiscardAndContinue -> {
                    fragmentHost.onOverrideResult(result, "", "")
                    cancel()
                }
                else -> {
                    // Any other result is reported without filing, and the check completes.
                    fragmentHost.onOverrideResult(result, "", "")
                    complete()
                }
            }
        }
    }

    /**
     * Cancel and GoBack always end with cancel. When filing is supported, the host hears the
     * result only after the save succeeds, and a failed save shows an error instead of reporting.
     */
    private fun handleCancelOrGoBack(result: AlertResult, model: AlertModel) {
        val epicConnection = epicConnection
        if (epicConnection.serverInfo.hasCapability(
                HaikuCapability.ROVER_BEAKER_FILE_PATIENT_SCAN_ALT
            )
        ) {
            fileAlertForModel(model, object :
                ServiceCallback<SaveAltECF.Request, SaveAltECF.Response, BarcodeAlertPresenter<Host>>() {
                override fun didFinish(
                    owner: BarcodeAlertPresenter<Host>,
                    command: Command<SaveAltECF.Request, SaveAltECF.Response>
                ) {
                    if (command.hasError()) {
                        owner.showError(owner.getString(AppStrings.alertFilingError), command.error)
                        cancel()
                    } else {
                        owner.fragmentHost.onOverrideResult(result, "", "")
                        cancel()
                    }
                }
            })
        } else {
            fragmentHost.onOverrideResult(result, "", "")
            cancel()
        }
    }

    /**
     * Reports Override with the server's alert ID and the model's reason, then completes. Without
     * the filing capability the alert ID is empty. A filing error shows the error and cancels, so
     * the host is not told of the override.
     */
    private fun handleAlertOverride(
        result: AlertResult,
        model: AlertModel,
        user: AlertShownToUser = AlertShownToUser.ShownToUser
    ) {
        val epicConnection = epicConnection
        if (epicConnection.serverInfo.hasCapability(
                HaikuCapability.ROVER_BEAKER_FILE_PATIENT_SCAN_ALT
            )
        ) {
            fileAlertForModel(model, object :
                ServiceCallback<SaveAltECF.Request, SaveAltECF.Response, BarcodeAlertPresenter<Host>>() {
                override fun didFinish(
                    owner: BarcodeAlertPresenter<Host>,
                    command: Command<SaveAltECF.Request, SaveAltECF.Response>
                ) {
                    if (command.hasError()) {
                        owner.showError(owner.getString(AppStrings.alertFilingError), command.error)
                        cancel()
                    } else {
                        val ownerHost = owner.fragmentHost
                        val altID = command.response.altID
                        val reason = model.reason
                        ownerHost.onOverrideResult(result, altID, reason)
                        complete()
                    }
                }
            }, user)
        } else {
            val fragmentHost = fragmentHost
            val reason = model.reason
            fragmentHost.onOverrideResult(result, "", reason)
            complete()
        }
    }

    /**
     * Works like handleAlertOverride, except that the reason is always reported empty.
     */
    private fun handleScanOverride(result: AlertResult, model: AlertModel) {
        val epicConnection = epicConnection
        if (epicConnection.serverInfo.hasCapability(
                HaikuCapability.ROVER_BEAKER_FILE_PATIENT_SCAN_ALT
            )
        ) {
            fileAlertForModel(model, object :
                ServiceCallback<SaveAltECF.Request, SaveAltECF.Response, BarcodeAlertPresenter<Host>>() {
                override fun didFinish(
                    owner: BarcodeAlertPresenter<Host>,
                    command: Command<SaveAltECF.Request, SaveAltECF.Response>
                ) {
                    if (command.hasError()) {
                        owner.showError(owner.getString(AppStrings.alertFilingError), command.error)
                        cancel()
                    } else {
                        owner.fragmentHost.onOverrideResult(
                            result, command.response.altID, ""
                        )
                        complete()
                    }
                }
            })
        } else {
            fragmentHost.onOverrideResult(result, "", "")
            complete()
        }
    }

    /**
     * Builds a fresh AlertManager for this check, queues one override alert and keeps the manager
     * in alertSession so handleResponse can add alerts to it and call scanOverride. The alert
     * class depends on closeMode and on whether the workflow is nursing; for example, SaveAndClose
     * in a non-nursing workflow queues PhlebotomySaveAlert.
     */
    private fun showScanDialog(closeMode: CloseMode, requiresId: Boolean) {
        val haikuActivity = haikuActivity
        val barcodeValidation = barcodeValidation
        val alertManager = AlertManager(haikuActivity, this, barcodeValidation)
        alertManager.setListener(fragmentHost)

        when (closeMode) {
            CloseMode.Normal -> {
                if (workflowActivity.isNursing) {
                    val context = fragmentHost.requireContext()
                    val list = overrideReasons
                    val instructions = instructions
                    alertManager.enqueueAlert(OverrideAlert(context, list, requiresId, instructions))
                } else {
                    val context = fragmentHost.requireContext()
                    val list = overrideReasons
                    val instructions = instructions
                    alertManager.enqueueAlert(PhlebotomyOverrideAlert(context, list, requiresId, instructions))
                }
            }
            CloseMode.SaveAndClose -> {
                if (workflowActivity.isNursing) {
                    val context = fragmentHost.requireContext()
                    val list = overrideReasons
                    val instructions = instructions
                    alertManager.enqueueAlert(SaveAndCloseAlert(context, list, requiresId, instructions))
                } else {
                    val context = fragmentHost.requireContext()
                    val list = overrideReasons
                    val instructions = instructions
                    alertManager.enqueueAlert(PhlebotomySaveAlert(context, list, requiresId, instructions))
                }
            }
        }
        alertSession = alertManager
    }

    /**
     * Entry point of the check; handlePendingOverride also calls it to start over.
     */
    override fun startCheck() {
        val value = automaticOverrideReason()
        // An automatic reason files an Override marked NotShownDueToAutomaticAction, with an empty
        // barcode and no dialog, whatever scanRequirement says.
        if (value != null) {
            val model = AlertModel()
            model.barcode = ""
            model.type = if (workflowActivity.isNursing)
                AlertType.PatientNotScanned
            else
                AlertType.PhlebotomyPatientNotScanned
            model.action = AlertAction.Override
            model.reason = value.value
            model.comment = ""
            handleAlertOverride(AlertResult.Override, model, AlertShownToUser.NotShownDueToAutomaticAction)
            return
        }
        // requiresId is false for Required and true for RequiredWithID. None completes with no
        // alert and nothing reported to the host.
        when (scanRequirement) {
            ScanRequirement.None -> complete()
            ScanRequirement.Required -> showScanDialog(scenario, false)
            ScanRequirement.RequiredWithID -> showScanDialog(scenario, true)
        }
    }

    override fun buildRequest(barcode: String): ResolveBarcode.Request {
        return ResolveBarcode.createRequest(
            eptId, eptDat, barcode, false, true, false, workflowActivity, taskId
        )
    }

    override fun handleResponse(request: ResolveBarcode.Request, response: ResolveBarcode.Response) {
        val alertManager = alertSession

        // Nothing happens unless showScanDialog has set alertSession.
        if (alertManager != null) {
            // Any scannedPatientID other than eptId counts as a wrong-patient scan.
            val matches = response.scannedPatientID == eptId

            if (!matches) {
                // An empty error message is replaced with a generic one
                var s = response.patientErrorMessage
                // Only an empty message is replaced with the fallback text; null is passed to
                // TextAlert unchanged.
                if (s != null && s.length == 0) {
                    s = getString(AppStrings.patientErrorFallback)
                }

                alertManager.enqueueAlert(
                    TextAlert(
                        haikuActivity, s, getString(AppStrings.scanAlertTitle),
                        AlertSeverity.Critical
                    )
                )

                val model = AlertModel.createWrongPatientScannedAlert(context, request.barcode)

                // The wrong-patient record is filed only when the server has ROVER_FILE_ALT_ECF.
                // No callback is given, so the outcome of that save does not change the flow.
                val epicConnection = epicConnection
                if (epicConnection.serverInfo.hasCapability(HaikuCapability.ROVER_FILE_ALT_ECF)) {
                    SaveAltECF.fileAlert(
                        epicConnection,
                        this,
                        eptId,
                        eptDat,
                        model,
                        workflowActivity.alertSource
                    )
                }
            } else {
                val errorMessage = response.patientErrorMessage
                // A matching patient with a non-empty error message shows that message and does
                // not count as a successful scan.
                if (errorMessage != null && errorMessage.length > 0) {
                    // an error happened
                    alertManager.enqueueAlert(
                        TitledAlert(
                            haikuActivity,
                            response.patientErrorMessage,
                            getString(AppStrings.scanAlertTitle)
                        )
                    )
                } else if (response.scannedPatientID == eptId) {
                    // all good
                    if (alertPending) {
                        // Replays the Override stored by handleAlertResult. Because alertPending
                        // is still true, notifyAlertResult routes it to handlePendingOverride.
                        notifyAlertResult(AlertResult.Override, alertModel, null)
                    } else {
                        // Scan was successful
                        val primary = alertManager.hasCascading()
                        // A normal successful scan records the barcode on the primary alert's
                        // model, then calls scanOverride on the manager.
                        val model = primary.model
                        model.barcode = request.barcode
                        alertManager.scanOverride()
                    }
                } else {
                    // error message was empty
                    alertManager.enqueueAlert(TitledAlert(haikuActivity, "", getString(AppStrings.scanAlertTitle)))
                }
            }
        }
    }

    /**
     * Routes by alertPending. model must be non-null on both routes because both dereference it
     * with !!.
     */
    override fun notifyAlertResult(result: AlertResult, model: AlertModel?, list: List<AlertModel>?) {
        if (alertPending) {
            handlePendingOverride(result, model!!)
        } else {
            handleAlertResult(result, model!!)
        }
    }

}
