/*
 * Drives a pump administration save from start to finish, then hands the result back to the host.
 * On resume it either saves directly or first saves the dirty devices, and only after that does it
 * submit the administration. The save response is sorted into a hard error, a soft error, a run of
 * warnings or a success. A success may go on to a documentation step before completeSave tells the
 * host. The flags saveInProgress and saveSucceeded carry the progress across pause and resume, so
 * that onResume never sends a second save after one has succeeded.
 */
package com.brivitra.clinical.mar.devices.pumpsave

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.bpa.AlertGroupFactory
import app.bpa.BpaBlobStore
import app.bpa.BpaCallbacks
import app.bpa.BpaDataLoaderFragment
import app.bpa.BpaFragment
import app.bpa.BpaIdentifierFactory
import com.brivitra.clinical.alerts.AlertManager
import com.brivitra.clinical.alerts.AlertResultCallback
import com.brivitra.clinical.alerts.dialogs.TextAlert
import com.brivitra.clinical.components.activities.RoverPatientActivity
import com.brivitra.clinical.components.dialogs.DialogResultListener
import com.brivitra.clinical.components.dialogs.MessageDialog
import com.brivitra.clinical.mar.MarBaseFragment
import com.brivitra.clinical.mar.MarWebViewFragment
import com.brivitra.clinical.mar.R
import com.brivitra.clinical.mar.devices.BaseDeviceFragment
import com.brivitra.clinical.mar.devices.PumpStep
import com.brivitra.clinical.model.IRxKeepAliveRemover
import com.brivitra.clinical.model.mar.AlertModel
import com.brivitra.clinical.model.mar.AlertResult
import com.brivitra.clinical.model.mar.SaveAdmins
import com.brivitra.clinical.model.mar.SaveWarning
import com.brivitra.clinical.model.mar.ScheduledTimeSource
import com.brivitra.clinical.model.mar.devices.services.DeviceLoadAction
import com.brivitra.clinical.model.mar.devices.services.DeviceMatchPumpBarcode
import com.brivitra.clinical.model.mar.devices.services.LoadOrUnloadDevices
import com.brivitra.communication.Command
import com.brivitra.communication.CommandErrorType
import com.brivitra.communication.ServiceCallback
import com.brivitra.communication.ServiceName
import com.brivitra.haiku.android.solberen.PatientContext
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler
import com.brivitra.haiku.resources.bpa.BPAAction
import com.brivitra.haiku.resources.bpa.BpasEntity
import java.util.Date

/**
 * Saves the pump administration of an order and walks the user through the resulting warnings,
 * errors and documentation before handing control back to the host.
 */
class PumpSaveFragment : BaseDeviceFragment<PumpSaveFragment.FragmentHost>(), BpaCallbacks, BpaDataLoaderFragment.Listener, DialogResultListener, BackPressHandler {

    /**
     * Implemented by the parent of this fragment. The calls reach it through fragmentHost.
     */
    interface FragmentHost {
        /**
         * Notifies the host that the administration of the specified order ID was saved.
         * @param orderId The administered order.
         * @param instantAdministered The administration time that was used.
         */
        fun saveOrder(orderId: String, instantAdministered: Date?)

        /**
         * Reload the order at the specified order ID
         * @param orderId The order to reload.
         */
        fun reloadOrder(orderId: String)
    }

    companion object {
        /**
         * Each argument key is prefixed with the class name so that it cannot collide with the
         * keys already placed in the bundle by BaseDeviceFragment.createArguments.
         */
        private val TAG_PREFIX = PumpSaveFragment::class.java.name
        private val OVERRIDE_INSTANT_KEY = TAG_PREFIX + ".override_instant"
        private val DEVICE_INFO_KEY = TAG_PREFIX + ".device_info"
        private val PUMP_WORKFLOW_STATUS_KEY = TAG_PREFIX + ".pump_workflow_status"

        /**
         * Builds the bundle that the lazy properties below read back by key. A null date or null
         * device info is stored as null and later read back as null.
         */
        fun createArguments(orderId: String, infusionDeviceInfo: DeviceMatchPumpBarcode.Response?, overrideInstantAdminTime: Date?, pumpWorkflowStatus: PumpStep): Bundle {
            val argumentBundle = BaseDeviceFragment.createArguments(orderId)
            argumentBundle.putSerializable(OVERRIDE_INSTANT_KEY, overrideInstantAdminTime)
            argumentBundle.putSerializable(DEVICE_INFO_KEY, infusionDeviceInfo)
            argumentBundle.putSerializable(PUMP_WORKFLOW_STATUS_KEY, pumpWorkflowStatus)
            return argumentBundle
        }
    }

    /**
     * Administration instant from the pump program that overrides the default one, if any.
     */
    private val instantAdministeredDate: Date? by lazy {
        // requireArguments throws if the fragment was created without arguments, so this must only
        // be read after createArguments has been applied.
        requireArguments()
                .getSerializable(OVERRIDE_INSTANT_KEY) as Date?
    }

    /**
     * Copied from the save response. It decides whether promptDocumentation opens the flowsheet
     * documentation step or finishes at once.
     */
    private var dataWasFiled: Boolean = false
    /**
     * The blob key of the documentation shown in onBpasLoaded. It is removed from the blob store
     * and cleared in onManualAction.
     */
    private var pendingDocumentId: String? = null
    /**
     * Set only when a save succeeds. From then on onResume calls completeSave instead of saving
     * again.
     */
    private var saveSucceeded: Boolean = false

    /**
     * Set just before the save request is sent and cleared only in the success branch of
     * savePumpAdminFinished. While it stays true, onResume does nothing.
     */
    private var saveInProgress : Boolean = false
    /**
     * Position of the next warning to show. It is reset to 0 whenever a new list of warnings
     * arrives.
     */
    private var warningIndex: Int = 0

    /**
     * This field keeps the warnings received during a save until they are all displayed to the user.
     *
     * @see showNextWarning
     */
    private var warnings: List<SaveWarning?>? = null

    /**
     * Pump info to be used for the administration
     */
    private val pumpResponse: DeviceMatchPumpBarcode.Response? by lazy {
        requireArguments()
                .getSerializable(DEVICE_INFO_KEY) as DeviceMatchPumpBarcode.Response?
    }

    /**
     * The cast is non-null, so createArguments must always have been given a status.
     */
    private val workflowStatus: PumpStep by lazy {
        requireArguments()
                .getSerializable(PUMP_WORKFLOW_STATUS_KEY) as PumpStep
    }

    /**
     * Asks the host to reload the current order.
     */
    private fun refreshOrderView() {
        fragmentHost.reloadOrder(orderId)
    }

    /**
     * Shows the dialog the save response calls for; returns true when no dialog was needed.
     */
    private fun checkSaveResponse(response: SaveAdmins.Response): Boolean {

        var title: String? =  null
        var message: String? = null
        // Defaults to the soft error tag. The first non-empty field below overrides it, in this
        // order: critical integrity, lock, warning integrity, warnings, future volume.
        var tag: String? = "MarHostFragment.softSaveAdminErrorTag"

        // Example: when both lockMessage and warnings are set, only the lock branch runs. The tag
        // becomes hard, the Rx locks are kept, and the warnings are never shown.
        if (!response.criticalIntegrityMessage.isNullOrEmpty()) {
            title = response.criticalIntegrityMessage
            message = response.errorDetails
            tag = "MarHostFragment.hardSaveAdminErrorTag"
        } else if (!response.lockMessage.isNullOrEmpty()) {
            title = getString(R.string.save_admin_error_title)
            message = response.lockMessage
            tag = "MarHostFragment.hardSaveAdminErrorTag"
        } else if (!response.warningIntegrityMessage.isNullOrEmpty()) {
            title = response.warningIntegrityMessage
            message = response.errorDetails
        } else if (response.warnings != null && !response.warnings.isEmpty()) {
            // Only this branch leaves title null and still returns false, because the warnings are
            // shown one at a time through showNextWarning.
            warningIndex = 0
            warnings = response.warnings
            tag = "MarHostFragment.saveAdminWarningTag"
        } else if (!response.futureVolumeMessage.isNullOrEmpty()) {
            title = getString(R.string.save_admin_error_title)
            message = response.futureVolumeMessage
        } else {
            // No message of any kind was found, so the tag is cleared. The locks are then removed,
            // title is still null, and the method returns true.
            tag = null
        }

        // locks are kept only for hard errors
        if ("MarHostFragment.hardSaveAdminErrorTag" != tag)
            // Runs for soft errors, warnings and success. Besides releasing the Rx keep-alive
            // lock, it also drops the order from the session cart.
            removeRxLocks()


        if ("MarHostFragment.saveAdminWarningTag" == tag) {
            showNextWarning()
            return false
        }

        if (!TextUtils.isEmpty(title)) {
            showErrorDialog(title, message, tag)
            return false
        }

        // Reached only when no dialog was shown. The caller then moves on to documentation.
        return true
    }

    private fun promptDocumentation() {

        // When data was filed, the flowsheet documentation step is opened under a tag, and
        // showIfNotAdded keeps it from being added twice. The answer comes back through
        // onBpasLoaded.
        if (dataWasFiled) {
            val identifier = BpaIdentifierFactory
                    .createIdentifier(BPAAction.FileDocFlowsheets, activity as PatientContext?, null)
            identifier.showIfNotAdded(childFragmentManager, BpaDataLoaderFragment::class.java.name)
        } else {
            completeSave()
        }
    }

    /**
     * Covers both skip states. Here it only selects the toast text, while onResume branches on
     * SkippedBeforePumpSelection alone.
     */
    private val isPumpSkipped: Boolean
        get() = workflowStatus == PumpStep.SkippedBeforePumpSelection || workflowStatus == PumpStep.SkippedAfterPumpSelection


    private fun showToast(msgId: Int) {
        // The toast is skipped when the fragment is not resumed or is detached, so a save
        // completed in the background does not show one.
        if (fragmentHost != null && isResumed && activity != null) {
            Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The final step of every successful path. It clears the dual-sign user and passes the
     * override instant, which may be null, to the host.
     */
    private fun completeSave() {

        showProgressBar()

        if (isPumpSkipped) {
            showToast(R.string.pump_skipped_admin_saved)
        } else {
            showToast(R.string.pump_admin_saved)
        }

        session.dualSignUserExternalID = null

        //signal the host activity that it is done
        fragmentHost.saveOrder(orderId, instantAdministeredDate)
    }

    private fun removeRxLocks() {

        val remover = activity as? IRxKeepAliveRemover
        remover?.removeRxLock(orderId)
        // Removes only this order from the cart. The error branch of savePumpAdminFinished empties
        // the whole cart instead.
        session.cart.removeItems(listOf(orderId))

    }

    private fun loadDevices() {
        val action = DeviceLoadAction.SaveAllDirtyDevices
        // Saves all dirty devices for the matched pump (its device ID may be null) before any
        // administration is saved. The result arrives in handleLoadFinished through
        // LoadDevicesCallback.
        LoadOrUnloadDevices.getCommand(epicConnection, session.marState, action, pumpResponse?.deviceID, orderId, instantAdministeredDate)
                .beginExecute(this, LoadDevicesCallback())
    }

    private fun saveAdminsWithPump() {
        val tempAdmin = getAdmin(orderId)
        // With no override instant, the admin keeps the values returned by getAdmin. With one,
        // both the time and its source are replaced.
        if (instantAdministeredDate != null) {
            // administer at the pump program's instant
            tempAdmin.instantAdministered = instantAdministeredDate
            tempAdmin.scheduledTimeSource = ScheduledTimeSource.PumpProgram
        }
        showProgressBar()
        // Set before the asynchronous call so that a resume that happens while the request is
        // pending does not send it a second time.
        saveInProgress = true
        SaveAdmins.savePumpAdmins(epicConnection, session, listOf(tempAdmin), this)
    }

    /**
     * Receives the owner fragment in didFinish and forwards to it, rather than holding a reference
     * to the fragment of its own.
     */
    private class LoadDevicesCallback : ServiceCallback<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response, PumpSaveFragment>() {

        override fun didFinish(owner: PumpSaveFragment, command: Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response>) {
            owner.handleLoadFinished(command)
        }
    }

    private fun showErrorDialog(title: String?, message: String?, tag: String?) {
        // Any open dialog with the same tag is dismissed first, so at most one dialog per tag is
        // shown. The message passed in must not be null.
        var dialog: DialogFragment? = childFragmentManager.findFragmentByTag(tag) as MessageDialog?

        if (dialog != null)
            dialog.dismiss()

        dialog = MessageDialog.newDialog(title, message!!, getString(R.string.dialog_ok), null)
        dialog.show(childFragmentManager, tag)
    }

    private fun showNextWarning() {
        if (warnings == null)
            throw IllegalArgumentException()

        // Each call shows at most one warning and advances the index. Example: with two warnings,
        // the first call shows index 0, the second shows index 1, and a third shows nothing.
        if (warningIndex < warnings!!.size) {
            val warning = warnings!!.get(warningIndex)
            ++warningIndex
            showErrorDialog(warning!!.title, warning.message, "MarHostFragment.saveAdminWarningTag")
        }
    }

    private fun showAlerts(title: String, message: String) {
        // Replaces alertController with a new manager. Whatever result the alert reports, the
        // callback asks the host to reload the order.
        alertController = AlertManager(haikuActivity, session, orderId, object :AlertResultCallback {
            override fun notifyAlertResult(alertResult: AlertResult, alert: AlertModel, nextAlerts:List<AlertModel>) {
                refreshOrderView()
            }
        })
        alertController.enqueueAlert(TextAlert(activity, title, message))
    }

    private fun handleLoadFinished(command: Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response>) {

        // A result that arrives while the fragment is paused is dropped. Because saveInProgress is
        // still false at that point, the next onResume calls loadDevices again.
        if (!isResumed) {
            //results that arrive while the fragment is not resumed are ignored
            return
        }

        // A communication error shows a fixed message with an empty title.
        if (command.hasError()) {
            val defaultError = getString(R.string.unload_devices_communication_error)
            showAlerts("", defaultError)
        } else if (!command.response.isSuccessful) {
            val message = command.response.message
            val title = command.response.title
            showAlerts(title, message)
        } else {

            val request = command.request
            val deviceAction = request.action
            // Only SaveAllDirtyDevices goes on to save the administration. Any other successful
            // action just reloads the order.
            if (deviceAction != null) {
                when (deviceAction) {
                    DeviceLoadAction.SaveAllDirtyDevices -> {
                        saveAdminsWithPump()
                        return
                    }
                    else -> {}
                }
            }
            refreshOrderView()
        }
    }

    /**
     * Carries the save service's name, and it is the handler for the result of the savePumpAdmins
     * request.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveMAR")
    private fun savePumpAdminFinished(command: Command<SaveAdmins.Request, SaveAdmins.Response>) {
        // Runs before the branch on the outcome, so the session and the options menu are updated
        // on both error and success.
        SaveAdmins.commandFinished(session)
        requireActivity().invalidateOptionsMenu()

        if (command.hasError()) {
            val error = command.error

            //remove all the rx locks unless the server could not be reached
            if (error.type !== CommandErrorType.NoConnection) {
                // Every order in the cart loses its lock and the cart is emptied, except on
                // NoConnection, where the cart is kept as it is.
                val cart = session.cart

                for (orderId in cart.admins.keys) {
                    val remover = activity as? IRxKeepAliveRemover
                    remover?.removeRxLock(orderId)
                }

                session.cart.removeAll()
            }

            val errorTitle = getString(R.string.save_admin_error_title)
            val msg = command.error.message

            showErrorDialog(errorTitle, msg, "MarHostFragment.saveAdminErrorTag")
        } else {

            //keep track that a previous save was made to not repeat the save request on resume
            saveSucceeded = true
            // Cleared only here, so after a failed save saveInProgress stays true and onResume
            // will not retry.
            saveInProgress = false

            dataWasFiled = command.response.dataWasFiled
            // Documentation is offered only when checkSaveResponse showed no dialog.
            if (checkSaveResponse(command.response)) {
                promptDocumentation()
            }
        }
    }

    override fun onBpasLoaded(bpasEntity: BpasEntity) {

        showContent()

        val patient = (activity as? PatientContext)?.patient
        val encounter = (activity as? PatientContext)?.encounter
        val bpaFactory = AlertGroupFactory.instance
        // Assumes the activity supplies both a patient and an encounter. A null for either throws
        // here.
        val dataModel = bpaFactory.fromEntity(bpasEntity, patient!!.id, encounter!!.dat, patient.name, haikuApplication)
        pendingDocumentId = dataModel.blobKey

        //show bpa content
        val arguments = BpaFragment.newArguments(dataModel)
        val transaction = childFragmentManager.beginTransaction()

        // Pushed onto the back stack under the class name, so that onManualAction can pop back to
        // it inclusively.
        transaction.replace(R.id.mar_fragment_container, MarBaseFragment::class.java, arguments, MarBaseFragment::class.java.name)
        transaction.addToBackStack(MarBaseFragment::class.java.name)
        transaction.commit()
    }

    /**
     * Confirming or cancelling the documentation only reloads the order; it does not call
     * completeSave.
     */
    override fun onConfirmed(skippedMsg: String?) {

        fragmentHost.reloadOrder(orderId)
    }

    override fun onManualAction(action: BpaFragment.ManualAction?) {
        val manager = haikuApplication.sessionState
        // pendingDocumentId must already have been set by onBpasLoaded, otherwise the !! throws.
        BpaBlobStore.instance.removeBpas(manager, pendingDocumentId!!)
        pendingDocumentId = null
        // POP_BACK_STACK_INCLUSIVE also removes the named documentation fragment, not just the
        // entries above it.
        childFragmentManager.popBackStack(MarBaseFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        completeSave()
    }

    override fun onCancelled(reason: String?) {
        fragmentHost.reloadOrder(orderId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val _view =  LayoutInflater.from(requireContext()).inflate(R.layout.fragment_pump_save, container, false);

        // The base class builds the outer view and returns it. The inflated layout is then set as
        // its content through setContentView.
        var result = super.onCreateView(inflater, container, savedInstanceState)

        setContentView(_view)

        return result
    }

    override fun onResume() {
        super.onResume()
        // Returns early while a save is pending, which also covers the state left after a failed
        // save.
        if(saveInProgress)
            return

        // When the pump was skipped before selection there is no device to save, so loadDevices is
        // bypassed.
        if (!saveSucceeded) {
            if (workflowStatus == PumpStep.SkippedBeforePumpSelection)
                saveAdminsWithPump()
            else
                loadDevices()
        } else {
            // After a successful save, resuming finishes the flow again rather than saving a
            // second time.
            completeSave()
        }
    }

    /**
     * Side navigation is hidden between onStart and onStop, and only when the host is a
     * RoverPatientActivity.
     */
    override fun onStart() {
        super.onStart()
        val rover = activity as? RoverPatientActivity
        if (rover != null) {
            rover!!.setSideNavigationVisible(false)
        }

    }

    override fun onStop() {
        super.onStop()
        val rover = activity as? RoverPatientActivity
        if (rover != null) {
            rover!!.setSideNavigationVisible(true)
        }
    }

    /**
     * Shown in the same container as the documentation and added to the back stack, so Back
     * returns to the previous content.
     */
    override fun openWebLink(uri: String?, title: String?) {

        val arguments = MarWebViewFragment.createArguments(uri, true, title, true)
        val transaction = childFragmentManager.beginTransaction()

        transaction.replace(R.id.mar_fragment_container, MarWebViewFragment::class.java, arguments, MarWebViewFragment::class.java.name)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * No documentation came back for the filed data: the save is complete.
     */
    override fun onBpasLoadFailed() {
        completeSave();
    }

    /**
     * Returning true claims every back press for this fragment.
     */
    override fun onBackPressed(): Boolean {
        return true
    }
}
