/*
 * Runs a headless sequence of checks on proposed pump values for the host's admin: dose or rate
 * editing, date and time confirmation, and a BPA accept-administration step, in the order set by
 * the ValidationSet in the arguments. showValidation adds the fragment, onCreate consumes
 * NotStarted, and onResume calls advanceValidation. advanceValidation pulls the next check and
 * opens a child dialog. Each dialog answers through the ValidationHost, AdminTimeHost or BPA
 * callbacks, which either store accepted values in selection and advance again, or call
 * removeAndReset to abandon the run. On Completed, selection goes to the host through
 * setValidationState, while pausing mid-run ends the run without reporting.
 */
package com.brivitra.clinical.mar.devices.pumpparameters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.brivitra.clinical.mar.devices.pumpparameters.PumpParametersValidationsFragment.FragmentHost
import com.brivitra.clinical.mar.devices.pumpparameters.ValidationCheck.ValidationSet
import com.brivitra.clinical.mar.display.BpaParamsFactory
import com.brivitra.clinical.mar.medadmin.AdminStep
import com.brivitra.clinical.mar.medadmin.AdminTimeHost
import com.brivitra.clinical.mar.medadmin.DateChangeValidationFragment
import com.brivitra.clinical.mar.medadmin.doseRate.DoseRateValidatorFragment
import com.brivitra.clinical.mar.medadmin.doseRate.ValidationHost
import com.brivitra.clinical.mar.medadmin.CombineOption
import com.brivitra.clinical.model.mar.Admin
import com.brivitra.clinical.model.mar.AdminFieldType
import com.brivitra.clinical.model.mar.Dose
import com.brivitra.clinical.model.mar.MARSession
import com.brivitra.clinical.model.mar.Medication
import com.brivitra.clinical.model.mar.Rate
import com.brivitra.clinical.mar.BackCalculationState
import com.brivitra.clinical.mar.MarBpaDialogFragment
import com.brivitra.clinical.mar.NamedStringList
import com.brivitra.clinical.alerts.AlertManager
import com.brivitra.communication.ServerInfo
import com.brivitra.haiku.android.solberen.PatientContext
import com.brivitra.haiku.android.infrastructure.BlobResourceManager
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.resources.bpa.BPAAction
import com.brivitra.haiku.resources.bpa.BpasEntity
import com.brivitra.haiku.resources.bpa.MARBPAParamsIdentifier
import com.brivitra.haiku.resources.bpa.OrderParamInfoIdentifier
import app.bpa.AlertGroupFactory
import app.bpa.BpaBlobStore
import app.bpa.BpaCallbacks
import app.bpa.BpaDataLoaderFragment
import app.bpa.BpaFragment.ManualAction
import app.bpa.BpaIdentifierFactory
import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * A fragment responsible for running validation steps on pump parameters.
 */
internal class PumpParametersValidationsFragment : BaseFragment<Any, FragmentHost>(), ValidationHost, AdminTimeHost, BpaDataLoaderFragment.Listener, BpaCallbacks {

    /**
     * The host must keep admin and session non-null while checks run, because getAdminToValidate
     * and session force-unwrap them.
     */
    interface FragmentHost {
        val session: MARSession?
        val admin: Admin?
        fun clearAdmin()
        fun setValidationState(state: ValidationState)
    }

    /**
     * Holds the proposed values and travels in the arguments Bundle, hence Serializable. A null
     * dose or rate never counts as changed.
     */
    class DataToValidate : Serializable {
        var rate: Rate? = null
        var dose: Dose? = null
        var date: Date? = null
    }
    /**
     * Collects the values the user accepts during the run. buildBpaIdentifier uses them in place
     * of the recorded ones, and the whole object is handed to the host on completion.
     */
    class ValidationState {
        var rate: Rate? = null
        var dose: Dose? = null
        var date: Date? = null
        var measurable: BackCalculationState? = null
    }

    private val dataToValidate: DataToValidate by lazy {
        arguments!!.getSerializable(DATA_TO_VALIDATE) as DataToValidate
    }
    private val validationSet by lazy {
        arguments!!.getSerializable(VALIDATION_SET) as ValidationSet
    }
    /**
     * Created once per instance, so every next() moves the run forward one step; nothing may
     * advance after Completed, since the iterator is then exhausted.
     */
    private val validationIterator: Iterator<ValidationCheck> by lazy { this.validationSet.iterator }

    /**
     * Assigned in onCreate, before onPause or onResume can read it.
     */
    private lateinit var currentValidation: ValidationCheck

    private var activeAlerts: AlertManager? = null
    private var cache: HashMap<*, *>? = null
    private var selection: ValidationState = ValidationState()
    /**
     * Key of the BPA blob stored by handleBpaEntity; an empty string means no blob is held.
     */
    private var blobId: String = ""

    /**
     * Ends the run without reporting to the host. Marking Completed first stops onPause from
     * re-entering and makes a later onResume abandon the run. The fragment is removed only if
     * state isn't saved, since committing after that would throw.
     */
    private fun completeValidation() {
        currentValidation = ValidationCheck.Completed
        clearAlertsAndState()

        commandCollection.cancelAll()

        // Remove BPA blob
        if (blobId.isNotEmpty()) {
            val blobResourceManager: BlobResourceManager = haikuApplication.sessionState
            BpaBlobStore.instance.removeBpas(blobResourceManager, blobId)
        }

        if (!isStateSaved) {
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
    }

    /**
     * The BPA data is loaded through a BpaDataLoaderFragment built from buildBpaIdentifier, and
     * its result arrives in onBpasLoaded. When accept isn't supported, the BPA step is skipped.
     */
    private fun acceptMarAdministration() {
        if (this.isAcceptMarSupported) {
            BpaIdentifierFactory.createIdentifier(
                BPAAction.AcceptMARAdministration,
                requireActivity() as PatientContext,
                buildBpaIdentifier()
            ).showIfNotAdded(
                childFragmentManager,
                BpaDataLoaderFragment.TAG)
        }
        else {
            advanceValidation()
        }
    }

    private fun clearAlertsAndState() {
        activeAlerts?.dismissAll()
        activeAlerts = null
        selection = ValidationState()
    }

    /**
     * True only when a proposed dose exists and differs from the admin's current dose.
     */
    private val isDoseChanged: Boolean get() =
        dataToValidate.dose != null && getAdminToValidate().dose != dataToValidate.dose

    /**
     * Abandons the run. Because the host clears its admin, a later onResume finds none and does
     * nothing.
     */
    private fun removeAndReset() {
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
        fragmentHost.clearAdmin()
        clearAlertsAndState()
    }

    private fun getAdminToValidate(): Admin { return fragmentHost.admin!! }

    /**
     * Builds the admin's BPA parameters, then replaces the first order parameter block with a copy
     * carrying this run's chosen time, dose and rate.
     */
    private fun buildBpaIdentifier(): MARBPAParamsIdentifier {
        val admin: Admin = getAdminToValidate()
        val identifier: MARBPAParamsIdentifier = BpaParamsFactory.buildBpaParamsForAdmin(admin, admin.medication, admin.orderID)

        val params: OrderParamInfoIdentifier = identifier.orderParamInfos.first()

        // If possible, use the modified time instead of the original time
        val medication: Medication = admin.medication
        val instant: Date? = selection.date ?: params.instant

        // Fill bpa params with the recorded values whenever available.
        var doseString = params.dose
        var doseUOM = params.doseUnit
        var rateString = params.rate
        var rateUOM = params.rateUnit
        // Selected values override the recorded ones only for fields not hidden for the admin's
        // action. For example, a selected rate of 50 with a visible rate field sends 50 and its
        // unit, while the recorded dose is kept if no dose was selected.
        if (medication.fields != null && (selection.dose != null || selection.rate != null)) {
            if (!BpaParamsFactory.isFieldHidden(admin.action, medication.fields.rate))
            {
                selection.rate?.amount?.let { rateString = it }
                selection.rate?.categoryUnit?.let { rateUOM = it.value }
            }

            if (!BpaParamsFactory.isFieldHidden(admin.action, medication.fields.dose))
            {
                selection.dose?.amount?.let { doseString = it }
                selection.dose?.categoryUnit?.let { doseUOM = it.value }
            }
        }

        val withChanges = OrderParamInfoIdentifier(
            params.orderID,
            params.erxID,
            params.isTempOrder,
            params.calculatedAdminDose,
            params.calculatedAdminDoseUnit,
            doseString,
            doseUOM,
            params.frequencyID,
            params.route,
            params.startDate,
            params.endDate,
            params.volume,
            rateString, rateUOM,
            instant,
            params.lineNumber,
            params.adminAction,
            params.BPAScanParameters,
            params.originalDueTime,
            params.ingredients
        )

        // Replaced in place, so the returned identifier holds exactly one order parameter block.
        identifier.orderParamInfos.clear()
        identifier.orderParamInfos.add(withChanges)

        return identifier
    }

    private val isRateChanged: Boolean get() =
        dataToValidate.rate != null && getAdminToValidate().rate != dataToValidate.rate

    // Only allow acceptMARBPA if the server is version 8.5+ and the admin action allows it
    private val isAcceptMarSupported: Boolean get() {
        // Server info is force-unwrapped, so settings must already carry it when the BPA step is
        // reached.
        val serverInfo: ServerInfo = epicSettings.serverInfo!!
        return serverInfo.versionIsAtLeast("8.5") &&
                getAdminToValidate().action.isAllowedForAcceptMARBPA
    }

    private fun handleBpaEntity(entity: BpasEntity) {
        val alertGroup = AlertGroupFactory.instance.fromEntity(
            entity,
            session.marState.eptID,
            session.marState.eptDAT,
            "",
            haikuApplication
        )
        // Kept so onManualAction or completeValidation can remove the stored BPA blob later.
        blobId = alertGroup.blobKey
        MarBpaDialogFragment.showMarBpaDialog(alertGroup, getAdminToValidate(), childFragmentManager)
    }

    private fun returnToHost() {
        // Remove self from fragment manager
        fragmentManager?.beginTransaction()?.remove(this)?.commit()

        fragmentHost.setValidationState(selection)
        clearAlertsAndState()
    }

    private fun showManualEditDialog() {
        // Only PumpAssociationOther asks for a reason, and there the manual edit step is offered
        // only when patient settings don't require one. Action is always the last preferred step.
        val needsReason: Boolean = this.validationSet == ValidationSet.PumpAssociationOther

        val preferredSteps: ArrayList<AdminStep> = ArrayList()

        if (needsReason) {
            if (!session.patientSettings.requireManualEditReason) {
                preferredSteps.add(AdminStep.ManualEdit)
            }
        } else {
            preferredSteps.add(AdminStep.ManualEdit)
        }
        preferredSteps.add(AdminStep.Action)

        // The dialog's result comes back through onAdminTimeChanged.
        DateChangeValidationFragment.show(
            getAdminToValidate().orderID,
            dataToValidate.date,
            preferredSteps,
            needsReason,
            childFragmentManager
        )
    }

    /**
     * Displays the dose editor fragment for the dose to validate.
     */
    private fun requestDoseEdit() {
        DoseRateValidatorFragment.showInfusionPumpDose(this,
            dataToValidate.dose, getAdminToValidate().orderID)
    }

    /**
     * Requests a dose edit if the dose changed, else a rate edit if the rate changed,
     * otherwise moves on to the next validation.
     */
    private fun handleDoseOrRate() {
        // Dose takes priority. If both dose and rate changed, only the dose editor opens, and
        // onValidated fills the rate from the proposal.
        when {
            isDoseChanged -> requestDoseEdit()
            isRateChanged -> requestRateEdit()
            else -> advanceValidation()
        }
    }

    /**
     * Moves to the next validation step and starts it.
     */
    private fun advanceValidation() {
        // Each call consumes exactly one step. Most branches open a dialog whose callback calls
        // back here, so the run is driven by callbacks, not a loop.
        currentValidation = validationIterator.next()
        when (currentValidation) {
            ValidationCheck.DoseRateCheck -> handleDoseOrRate()
            ValidationCheck.DateTimeCheck -> showManualEditDialog()
            ValidationCheck.BPACheck      -> acceptMarAdministration()
            ValidationCheck.Completed     -> returnToHost()
            ValidationCheck.NotStarted    -> removeAndReset()
        }
    }

    /**
     * Displays the rate editor fragment for the rate to validate.
     */
    private fun requestRateEdit() {
        DoseRateValidatorFragment.showInfusionPumpRate(this,
            dataToValidate.rate, getAdminToValidate().orderID)
    }

    override fun onValidated(dose: Dose?, rate: Rate?, combineOption: CombineOption?) {
        // Fires after the dose or rate editor from requestDoseEdit or requestRateEdit accepts a
        // value.
        DoseRateValidatorFragment.dismissValidator(this)
        // Customize how the dose/rate fields are validated relative to the previous order
        // if the dose is actually changed.
        if (isDoseChanged) {
            // Save the new dose and keep the original rate
            selection.dose = dose
            selection.rate = dataToValidate.rate
        } else {
            // Save the new rate; take the new dose only for rate based doses
            selection.rate = rate
            // For example, a changed rate on a medication that isn't rate-based stores the edited
            // rate with the proposed dose, and the editor's dose is ignored.
            if (getAdminToValidate().medication.isRateBasedDose) {
                selection.dose = dose
            } else {
                selection.dose = dataToValidate.dose
            }
        }

        advanceValidation()
    }

    override fun onBpasLoaded(bpasEntity: BpasEntity) {
        handleBpaEntity(bpasEntity)
    }

    /**
     * Any failed dose or rate edit abandons the whole run.
     */
    override fun onValidationFailed(type: AdminFieldType?) {
        removeAndReset()
    }

    override fun onAdminTimeChanged(
        edited: Boolean,
        newTime: Date?,
        measurable: BackCalculationState?,
        reason: NamedStringList?)
    {
        // The date dialog is removed before its result is acted on, so it doesn't stay over the
        // next step.
        val existingFragment = childFragmentManager.findFragmentByTag(DateChangeValidationFragment.TAG)
        if (existingFragment != null) {
            childFragmentManager.beginTransaction().remove(existingFragment).commit()
        }

        // An unedited result counts as cancellation. Only an edit stores the new time and its
        // back-calculation state.
        if (edited) {
            selection.date = newTime
            selection.measurable = measurable
            advanceValidation()
        } else {
            removeAndReset()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Consuming NotStarted here lets onResume tell a fresh run from an interrupted one.
        currentValidation = validationIterator.next()
    }

    override fun onPause() {
        super.onPause()

        // completeValidation sets Completed, so when the fragment resumes, onResume abandons the
        // run instead of restarting it.
        if (currentValidation != ValidationCheck.Completed) {
            completeValidation()
        }
    }

    override fun onResume() {
        super.onResume()

        // Only go on while the host still has an admin.
        if (fragmentHost.admin != null) {
            // Only a fresh run starts here; any other state means it was interrupted and is
            // abandoned.
            when (currentValidation) {
                ValidationCheck.NotStarted -> advanceValidation()
                else                       -> removeAndReset()
            }
        }
    }

    /**
     * Force-unwraps the host's session, which handleBpaEntity and showManualEditDialog rely on.
     */
    override fun getSession(): MARSession { return fragmentHost.session!! }

    /**
     * Called when no BPA came back for the accept step (or the user gave up retrying); it moves on
     * to the next step.
     */
    override fun onBpasLoadFailed() { advanceValidation() }

    override fun onManualAction(action: ManualAction) {
        blobId.let { blobId ->
            val blobResourceManager: BlobResourceManager = haikuApplication.sessionState
            BpaBlobStore.instance.removeBpas(blobResourceManager, blobId)
        }
        // No BPA blob is held anymore
        blobId = ""

        // Only AcceptManualActions continues the run; any other choice abandons it.
        when (action) {
            ManualAction.AcceptManualActions  -> advanceValidation()
            else -> removeAndReset()
        }
    }

    /**
     * Left empty, so links raised from the BPA dialogs are not opened.
     */
    override fun openWebLink(url: String?, title: String?) {
    }

    /**
     * Returns no view, because the fragment is added without a container and only hosts child
     * dialogs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? { return null }

    fun clearCache() {
        cache?.let { cache ->
            cache.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    companion object {
        /**
         * Shared by showValidation and dismissExisting, so an earlier instance can be found by
         * tag.
         */
        private const val FRAGMENT_TAG = "PumpParametersValidationsFragment.kt"
        private const val VALIDATION_SET = "PumpParametersValidationsFragment.VALIDATION_SET"
        private const val DATA_TO_VALIDATE = "PumpParametersValidationsFragment.DATA_TO_VALIDATE"

        @JvmStatic
        fun dismissExisting(manager: FragmentManager) {
            manager.findFragmentByTag(FRAGMENT_TAG)?.let {
                (it as? PumpParametersValidationsFragment)?.let { existing ->
                    existing.completeValidation()
                }
            }
        }

        @JvmStatic
        fun showValidation(validationSet: ValidationSet, dataToValidate: DataToValidate, manager: FragmentManager) {
            // Ends any earlier run first so two runs never overlap.
            dismissExisting(manager)

            val fragment = PumpParametersValidationsFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(VALIDATION_SET, validationSet)
                putSerializable(DATA_TO_VALIDATE, dataToValidate)
            }
            manager.beginTransaction().apply {
                // Added without a container, which matches the null view from onCreateView;
                // onCreate and onResume then start the first check.
                add(fragment, FRAGMENT_TAG)
                commit()
            }
        }
    }
}
