/*
 * Runs lab specimen collection for a patient task inside a parent container. Collection,
 * accessioning and order selection wait until any unsaved questionnaires have been saved. onCreate
 * reads the task, session, workflow and an optional scan from the arguments, and the scan is
 * replayed once the initial collection loads. A save goes through startSave, then an optional
 * suggestion alert, then the base requirement chain, and then createSaveCallback. The pending
 * flags then let applySaveResponse and applyQuestionnaireResponse run the next step and finally
 * dismiss. Back presses and the close button both go through confirmExit, which asks about unsaved
 * work before leaving.
 */
package com.brivitra.clinical.lab.collection

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import app.resource.ids.AppIds
import app.resource.ids.AppStrings
import app.alerts.core.LabDialogs
import alerts.CloseMode
import app.shared.clinical.lab.validation.RequirementCallback
import com.brivitra.clinical.alerts.AlertManager
import com.brivitra.clinical.alerts.dialogs.ContinueGoBackAlert
import com.brivitra.clinical.alerts.dialogs.ThreeButtonAlert
import com.brivitra.clinical.lab.model.LabCollectionInfo
import com.brivitra.clinical.lab.model.LabQuestionnaire
import com.brivitra.clinical.lab.model.LabSpecimen
import com.brivitra.clinical.lab.services.AccessionOrders
import com.brivitra.clinical.lab.services.LoadCollectionInitial
import com.brivitra.clinical.lab.services.ResolveBarcode
import com.brivitra.clinical.lab.services.SaveCollection
import com.brivitra.clinical.lab.services.SaveQuestionnaires
import com.brivitra.clinical.lab.services.WorkflowActivity
import com.brivitra.clinical.model.IRoverContext
import com.brivitra.clinical.model.mar.AlertResult
import com.brivitra.clinical.model.mar.AlertSeverity
import com.brivitra.clinical.model.mar.MARSession
import com.brivitra.clinical.model.worklist.SpecimenScan
import com.brivitra.haiku.android.solberen.ForwardingPatientScanManager
import com.brivitra.haiku.android.solberen.PatientScanManager
import com.brivitra.haiku.android.infrastructure.Encounter
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer
import java.util.ArrayList

/**
 * Specimen collection fragment hosted inside a parent container.
 * Unsaved questionnaires are saved before accessioning or order selection continues.
 */
class SpecimenCollectionFragment : CollectionFragment<Any>() {
    /**
     * onCreate reads its arguments under these keys; taskId falls back to an empty string, and
     * workflow is cast as non-null, so a bundle without it throws.
     */
    companion object {
        private const val ARG_TASK_ID: String = "IPCollectionFragment.task_id"
        private const val ARG_MAR_SESSION: String = "IPCollectionFragment.mar_session"
        private const val ARG_WORKFLOW: String = "IPCollectionFragment.workflow"
        private const val ARG_SCAN_RESULT: String = "IPCollectionFragment.scan_result"
    }

    /**
     * Optional scan from the arguments; applyLoadedCollection replays it through
     * handleResolvedSpecimen.
     */
    private var specimenScan: SpecimenScan? = null
    /**
     * Latest questionnaires from onQuestionnaireCompleted; every questionnaire save sends this
     * list.
     */
    private var questionnaires: ArrayList<LabQuestionnaire>? = null
    /**
     * Set once a completed questionnaire reports loadQuestionnaires; cleared only by a new
     * collection load or a questionnaire save with no error.
     */
    private var questionnairesPending: Boolean = false
    // Actions deferred until the pending questionnaires have been saved
    private var pendingCollectionSave: Boolean = false
    /**
     * Set when both specimens and questionnaires need saving; a clean collection response then
     * starts the questionnaire save.
     */
    private var pendingQuestionnaireSave: Boolean = false
    /**
     * Closes the fragment after a clean questionnaire save, unless a deferred accession or order
     * selection runs instead.
     */
    private var dismissAfterSave: Boolean = false
    /**
     * Closes the fragment after a collection save that returns no messages and no error.
     */
    private var dismissAfterCollect: Boolean = false
    /**
     * With pendingOrderKeys and pendingOrderFlag, holds the updateProcedureSelection call while
     * questionnaires save.
     */
    private var pendingOrderSave: Boolean = false
    private var pendingOrderKeys: ArrayList<String> = ArrayList()
    private var pendingOrderFlag: Boolean = false
    /**
     * With pendingKeyFlag, holds the accessionOrders arguments while questionnaires save.
     */
    private var pendingKey: String? = null
    private var pendingKeyFlag: Boolean = false
    /**
     * Stays null until onViewCreated looks the buttons up, so earlier bindButtons calls skip the
     * button work.
     */
    private var primaryButton: Button? = null
    private var submitButton: Button? = null
    /**
     * Taken from the arguments and returned unchanged by getMarSession.
     */
    private var marSession: MARSession? = null

    /**
     * Always consumes the back press, so leaving always goes through the unsaved-work check.
     */
    override fun onBackPressed(): Boolean {
        confirmExit()
        return true
    }

    /**
     * Casts the host to CollectionHost and clears its collection, then re-enables side
     * navigation, which onResume turned off.
     */
    private fun dismiss() {
        val host = getFragmentHost() as CollectionHost
        host.clearCollection()
        val fragmentManager: FragmentManager? = getFragmentManager()
        fragmentManager?.popBackStack()
        (getActivity() as IRoverContext).setSideNavigationEnabled(true)
    }

    /**
     * Submit path: saves every collectable specimen with no order keys, no print and done false,
     * through the overridden startSave, so the suggestion alert can appear.
     */
    private fun saveAllSpecimens() {
        val list = getCollectableSpecimens()
        startSave(list, null, false, false)
    }

    /**
     * Unsaved specimens are checked before questionnaires, and each case gets its own message.
     * Positive saves, Negative dismisses, and with nothing unsaved the fragment closes at once.
     */
    private fun confirmExit() {
        if (hasCollectableSpecimens()) {
            val manager = AlertManager(this.haikuActivity) { result, _, _ ->
                handleAlertResult(result)
            }

            manager.enqueueAlert(ThreeButtonAlert(getActivity(), getString(AppStrings.unsaved_changes_title), getString(AppStrings.unsaved_specimens_message)))
        } else if (questionnairesPending) {
            val manager2 = AlertManager(this.haikuActivity) { result, _, _ ->
                handleAlertResult(result)
            }

            manager2.enqueueAlert(ThreeButtonAlert(getActivity(), getString(AppStrings.unsaved_changes_title), getString(AppStrings.unsaved_questionnaires_message)))
        } else {
            dismiss()
        }
    }

    /**
     * Positive calls the base startSave directly, so this class's suggestion alert is not shown on
     * this path. Any result other than Positive or Negative leaves the fragment open.
     */
    private fun handleAlertResult(aR: AlertResult) {
        when (aR) {
            AlertResult.Positive -> super<CollectionFragment>.startSave(getCollectableSpecimens(), null, false, false)
            AlertResult.Negative -> dismiss()
            else -> {
            }
        }
    }

    /**
     * Only Continue goes on to the base save, with the arguments first given to startSave; any
     * other result drops the save.
     */
    private fun handleOrderAlertResult(
        aR: AlertResult,
        specimens: ArrayList<LabSpecimen>?,
        key: String?,
        flag: Boolean,
        flag2: Boolean
    ) {
        when (aR) {
            AlertResult.Continue -> super<CollectionFragment>.startSave(specimens, key, flag, flag2)
            else -> {
            }
        }
    }

    private fun saveQuestionnairesIfPending() {
        if (questionnairesPending) {
            saveQuestionnaires(questionnaires)
        }
    }

    /**
     * In print view the submit button is hidden. Otherwise it is shown, enabled only while
     * collectable specimens exist, and its listener is set again on every call.
     */
    private fun updateSubmitButton() {
        if (submitButton != null) {
            if (isShowingPrintView()) {
                submitButton!!.setVisibility(View.GONE)
            } else {
                submitButton!!.setVisibility(View.VISIBLE)
                submitButton!!.setEnabled(hasCollectableSpecimens())
                submitButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@SpecimenCollectionFragment.saveAllSpecimens()
                    }
                })
            }
        }
    }

    /**
     * A fresh load resets the questionnaire state. A supplied scan becomes a barcode response
     * holding its specimen and container IDs, as if it had just been scanned.
     */
    override fun applyLoadedCollection(r: LoadCollectionInitial.Response) {
        super.applyLoadedCollection(r)
        questionnairesPending = false
        confirmPendingPrint()
        if (specimenScan != null) {
            val barcodeResponse = ResolveBarcode.Response()
            barcodeResponse.setSpecimenID(specimenScan!!.getSpecimenID())
            barcodeResponse.setContainerID(specimenScan!!.getContainerID())
            handleResolvedSpecimen(barcodeResponse, true)
        }
    }

    /**
     * The OR keeps pending work: a call with true and then one with false still leaves
     * questionnairesPending true. Print view refreshes the buttons; otherwise updateBanner also
     * refreshes the submit button.
     */
    override fun onQuestionnaireCompleted(questionnaires: ArrayList<LabQuestionnaire>, loadQuestionnaires: Boolean) {
        this.questionnaires = questionnaires
        questionnairesPending = questionnairesPending || loadQuestionnaires
        notifyHost()

        refreshCollectionState()
        updateSubmitButton()
        if (isShowingPrintView()) {
            updateButtons()
        } else {
            updateBanner()
        }
    }

    /**
     * Runs again after each mode switch, so the submit button follows the current view.
     */
    private fun bindButtons() {
        if (primaryButton != null) {
            primaryButton!!.setOnClickListener {
                confirmExit()
            }
        }

        updateSubmitButton()
    }

    /**
     * Only a response with no messages and no error moves on. A chained questionnaire save comes
     * before dismissing, and dismissAfterSave then closes the fragment once it succeeds.
     */
    override fun applySaveResponse(r: SaveCollection.Response) {
        super.applySaveResponse(r)

        if (TextUtils.isEmpty(r.getMessages()) && TextUtils.isEmpty(r.getError())) {

            if (pendingQuestionnaireSave) {
                pendingQuestionnaireSave = false
                this.saveQuestionnaires(this.questionnaires)
            } else if (this.dismissAfterCollect) {
                dismiss()
            }
        }
    }

    /**
     * On success, at most one deferred action runs, in this order: accession, then order
     * selection, then dismiss. Each flag is cleared before its action runs, and
     * questionnairesPending is already false, so the replayed call reaches the base class.
     */
    override fun applyQuestionnaireResponse(r: SaveQuestionnaires.Response) {
        super.applyQuestionnaireResponse(r)

        if (TextUtils.isEmpty(r.getError())) {
            questionnairesPending = false

            if (pendingCollectionSave) {
                pendingCollectionSave = false
                this.accessionOrders(pendingKey, pendingKeyFlag)
            } else if (pendingOrderSave) {
                pendingOrderSave = false
                updateProcedureSelection(pendingOrderKeys, pendingOrderFlag)
            } else if (dismissAfterSave) {
                dismiss()
            }
        }
    }

    /**
     * The arguments are stored and replayed by applyQuestionnaireResponse after the questionnaires
     * save.
     */
    override fun accessionOrders(orderKeys: String?, fromOpenOrders: Boolean) {
        if (questionnairesPending) {
            pendingKey = orderKeys
            pendingKeyFlag = fromOpenOrders
            pendingCollectionSave = true
            saveQuestionnaires(questionnaires)
        } else {
            super<CollectionFragment>.accessionOrders(orderKeys, fromOpenOrders)
        }
    }

    /**
     * Prompts only if shouldPromptOnOpen is true and there are specimens to print in print view or
     * already-accessioned specimens in the collect phase. The patient scan honours the task's
     * patient-ID setting; a failed chain closes the fragment, and a passed one in print view
     * refreshes the buttons.
     */
    private fun confirmPendingPrint() {
        val collecting = isCollectPhase()
        val printing = isShowingPrintView()

        var canPrint = false
        var canCollect = false

        if (printing) {
            canPrint = !getAdapter().specimensToPrint.isEmpty()
        }
        if (collecting) {
            canCollect = !getAdapter().accessionedSpecimens.isEmpty()
        }

        if (canPrint || canCollect) {
            if (shouldPromptOnOpen()) {
                val requirements = listOf(
                    createPatientScanRequirement(CloseMode.Normal, getTaskSettings().getPatientIDRequired())
                )
                runRequirementChain(requirements, object : RequirementCallback {
                    override fun onResult(success: Boolean) {
                        if (!success) {
                            dismiss()
                        } else if (isShowingPrintView()) {
                            this@SpecimenCollectionFragment.updateButtons()
                        }
                    }
                })
            }
        }
    }

    /**
     * Does nothing when read-only or when there is no banner; otherwise it also refreshes save
     * enablement and the submit button.
     */
    override fun updateBanner() {
        if (!isReadOnly() && getBanner() != null) {
            getBanner()!!.setScanAtEndState(false, false)
            updateSaveEnabled()
            updateSubmitButton()
        }
    }

    /**
     * Shows the save response in a dialog; any button there closes the fragment.
     */
    override fun showSaveResult(response: SaveCollection.Response) {
        LabDialogs.showMessageFragmentWithListener(
            response,
            getString(AppStrings.save_result_title),
            childFragmentManager,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dismiss()
                }
            })
    }

    /**
     * Pushes CollectionTimeFragment with this fragment as target, tagged by its class name.
     * Nothing opens unless the parent is a FragmentContainer.
     */
    override fun openSpecimenQuestions(composite: LabSpecimen, copySectionTitle: String) {
        val args = CollectionDetailsFragment.createArguments(composite, copySectionTitle, getTaskSettings())
        val containerHost = getParentFragment() as FragmentContainer<*, *>?
        if (containerHost != null) {
            containerHost.pushFragment(CollectionTimeFragment::class.java, args, this, 0, CollectionTimeFragment::class.java.getName(), false, true)
        }
    }

    /**
     * Rebinds the buttons so the submit button's visibility follows the new mode.
     */
    override fun switchToPrintView(withTransition: Boolean) {
        super<CollectionFragment>.switchToPrintView(withTransition)
        bindButtons()
    }

    override fun switchToCollectView(withTransition: Boolean) {
        super<CollectionFragment>.switchToCollectView(withTransition)

        bindButtons()
    }

    override fun getMarSession(): MARSession? {
        return marSession
    }

    /**
     * Created lazily and cached: it is opened for the current patient ID and encounter DAT and
     * forwards to the shared PatientScanManager. Later calls return the same instance.
     */
    override fun getScanManager(): ForwardingPatientScanManager {
        if (scanManager == null) {
            val newManager: ForwardingPatientScanManager = ForwardingPatientScanManager()
            newManager.onPatientOpened(patient.getID(), Encounter.getDAT(encounter))
            newManager.setManager(PatientScanManager.getSharedInstance(getEpicSettings()))
            scanManager = newManager
        }

        return scanManager!!
    }

    /**
     * Runs after the base checks; a failure, or nothing to save, does nothing. With both specimens
     * and questionnaires pending, the collection saves first, applySaveResponse then saves the
     * questionnaires, and applyQuestionnaireResponse dismisses.
     */
    override fun createSaveCallbackFor(specimens: ArrayList<LabSpecimen>?, orderKeys: String?): RequirementCallback {
        return object : RequirementCallback {
            override fun onResult(success: Boolean) {
                if (success) {
                    if (hasCollectableSpecimens() && questionnairesPending) {
                        pendingQuestionnaireSave = true
                        dismissAfterSave = true
                        saveCollection(specimens, orderKeys)
                    } else if (questionnairesPending) {
                        dismissAfterSave = true
                        saveQuestionnairesIfPending()
                    } else if (hasCollectableSpecimens()) {
                        dismissAfterCollect = true
                        saveCollection(specimens, orderKeys)
                    }
                }
            }
        }
    }

    /**
     * Existing composites take the new info and re-check dirtiness. With changeAll, every post
     * specimen in the same group except the composite itself copies its info, honouring
     * enabledOverride.
     */
    override fun onCollectionSaved(
        composite: LabSpecimen,
        cInfo: LabCollectionInfo?,
        changeAll: Boolean,
        enabledOverride: Boolean,
        newComposite: Boolean
    ) {
        if (!newComposite) {
            composite.getCollectionInfo().saveFromCollectionInfo(cInfo)
            composite.checkDirty()
        }
        if (changeAll) {
            val posts = getAdapter().getPostSpecimensByKey(composite.getGroupKey())
            for (post in posts) {
                if (post != composite) {
                    post.copyCollectionInfo(composite.getCollectionInfo(), enabledOverride)
                }
            }
        }
        notifyHost()
        updateBanner()
        refreshCollectionState()
        resumeBarcodeListening()
    }

    /**
     * Held and replayed the same way as accessionOrders while questionnaires save.
     */
    override fun updateProcedureSelection(orderKeys: ArrayList<String>, fromOpenOrders: Boolean) {
        if (questionnairesPending) {
            pendingOrderKeys = orderKeys
            pendingOrderFlag = fromOpenOrders
            pendingOrderSave = true
            saveQuestionnaires(questionnaires)
        } else {
            super<CollectionFragment>.updateProcedureSelection(orderKeys, fromOpenOrders)
        }
    }

    /**
     * Requires arguments; getArguments() is asserted non-null.
     */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        taskId = getArguments()!!.getString(ARG_TASK_ID, "")
        marSession = getArguments()!!.getSerializable(ARG_MAR_SESSION) as MARSession?
        workflow = getArguments()!!.getSerializable(ARG_WORKFLOW) as WorkflowActivity
        specimenScan = getArguments()!!.getSerializable(ARG_SCAN_RESULT) as SpecimenScan?
    }

    /**
     * The patient summary popup is enabled only while resumed.
     */
    override fun onPause() {
        super.onPause()
        (getActivity() as IRoverContext).setPatientSummaryPopupEnabled(false)
    }

    /**
     * Side navigation stays off while this fragment is shown; dismiss turns it back on.
     */
    override fun onResume() {
        super.onResume()
        (getActivity() as IRoverContext).setSideNavigationEnabled(false)
        (getActivity() as IRoverContext).setPatientSummaryPopupEnabled(true)
    }

    /**
     * Shows the bottom bar and keeps the close and submit buttons before binding them.
     */
    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        view.findViewById<LinearLayout>(AppIds.bottom_button_bar)?.setVisibility(View.VISIBLE)
        primaryButton = view.findViewById<Button>(AppIds.close_button)
        submitButton = view.findViewById<Button>(AppIds.submit_button)
        bindButtons()
    }

    /**
     * Adds one extra message to the base list when isExtraFieldMissing is true.
     */
    override fun getRequiredEmptyFields(specimens: ArrayList<LabSpecimen>): ArrayList<String> {
        val list = super.getRequiredEmptyFields(specimens)
        if (isExtraFieldMissing()) {
            list.add(getString(AppStrings.extra_required_field))
        }
        return list
    }

    /**
     * The low-priority suggestion appears only with collectable specimens and
     * shouldSuggestBeforeSave. Continue resumes with the same four arguments.
     */
    override fun startSave(
        specimens: ArrayList<LabSpecimen>?,
        orderKeys: String?,
        printAfterSave: Boolean,
        done: Boolean
    ) {
        if (hasCollectableSpecimens() && shouldSuggestBeforeSave()) {
            val manager = AlertManager(this.haikuActivity) { result, _, _ ->
                handleOrderAlertResult(result, specimens, orderKeys, printAfterSave, done)
            }

            manager.enqueueAlert(ContinueGoBackAlert(getActivity(), getString(AppStrings.save_suggestion_title), getString(AppStrings.save_suggestion_message), AlertSeverity.LowPrioritySuggestion))
        } else {
            super<CollectionFragment>.startSave(specimens, orderKeys, printAfterSave, done)
        }
    }

    /**
     * taskId changes only if the adapter exists and the response has neither an error nor a
     * question message.
     */
    override fun applyAccessionResponse(r: AccessionOrders.Response, orderKeys: String?) {
        super.applyAccessionResponse(r, orderKeys)
        if (getAdapter() != null && TextUtils.isEmpty(r.getError()) && TextUtils.isEmpty(r.getQuestionMessage())) {
            taskId = r.getTaskID()
        }
    }
}
