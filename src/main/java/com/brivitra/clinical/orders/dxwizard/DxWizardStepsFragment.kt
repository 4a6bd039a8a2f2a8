/*
 * The diagnosis wizard that works through the server's filing steps: it files the given
 * diagnoses (with their problems and orders) with FileDx, then files each step the reply names
 * until the reply says Completed, and tells its DxRequirementListener the outcome (a failed step
 * ends it as canceled). Headless: hosts add it without a view. start resumes from a FileDx reply
 * another screen already has.
 */
package com.brivitra.clinical.orders.dxwizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.clinical.orders.command.FileDx
import com.brivitra.communication.Command
import com.brivitra.communication.ServiceName
import com.brivitra.haiku.android.infrastructure.Encounter
import com.brivitra.haiku.android.infrastructure.Patient
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis
import com.brivitra.model.clinical.diagnosis.Problem
import com.brivitra.model.orderentry.AssociationOrder
import shared.clinical.dxwizard.DxRequirementFragment
import java.util.ArrayList

open class DxWizardStepsFragment : DxRequirementFragment() {

    /**
     * This is set from the arguments in onCreate, so getOrderSessionKey returns null before then.
     */
    private var orderSession: String? = null

    override fun getOrderSessionKey(): String? = orderSession

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderSession = requireArguments().getString(ARG_ORDER_SESSION)
        // Only the first creation sends a request. A fragment recreated with saved state starts no
        // filing of its own.
        if (savedInstanceState == null) {
            // Only start puts ARG_FILE_INFO. Arguments from createArguments alone lack it, so
            // filing begins from the first step.
            val resumeFrom = requireArguments().getSerializable(ARG_FILE_INFO) as FileDx.Response?
            if (resumeFrom != null) {
                continueFrom(resumeFrom)
            } else {
                // A null step asks FileDx for the first step of the filing.
                fileStep(null)
            }
        }
    }

    /**
     * Returning no view keeps the wizard headless. start adds it by tag alone, with no container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    private fun continueFrom(response: FileDx.Response) {
        // A Completed reply ends the wizard as not canceled. Any other step the reply names is
        // filed next, so each reply either finishes the wizard or sends another request through
        // fileStep.
        if (Step.Completed.value == response.currentStep) {
            finishRequirement(false)
        } else {
            fileStep(response.currentStep)
        }
    }

    /**
     * The unchecked casts hold because createArguments stores each list as an ArrayList. A missing
     * list comes back null and is sent as a null array.
     */
    @Suppress("UNCHECKED_CAST")
    private fun fileStep(step: Int?) {
        val args = requireArguments()
        // With no patient argument, the request carries a null patient id.
        val patient = args.getSerializable(ARG_PATIENT) as Patient?
        val request = FileDx.Request(
            patient?.id,
            Encounter.getDAT(args.getSerializable(ARG_ENCOUNTER) as Encounter?),
            orderSession,
            args.getSerializable(ARG_WORKFLOW) as FileDx.Workflow?,
            step,
            args.getBoolean(ARG_ADD_DIAGNOSES),
            (args.getSerializable(ARG_DIAGNOSES) as ArrayList<EncounterDiagnosis>?)?.toTypedArray(),
            (args.getSerializable(ARG_PROBLEMS) as ArrayList<Problem>?)?.toTypedArray(),
            (args.getSerializable(ARG_ORDERS) as ArrayList<AssociationOrder>?)?.toTypedArray())
        // onStepFiled carries the same FILE_DX service name and receives this command's reply.
        Command(epicConnection, FILE_DX, request, FileDx.Response::class.java).beginExecuteWithEvents(this)
    }

    @ServiceName(name = FILE_DX)
    private fun onStepFiled(command: Command<FileDx.Request, FileDx.Response>) {
        // An error or an empty reply ends the wizard as canceled, and no further step is filed.
        if (command.hasError() || command.response == null) {
            finishRequirement(true)
        } else {
            continueFrom(command.response)
        }
    }

    companion object {
        private const val FILE_DX = "Epic.Mobile.Clinical.Diagnosis.FileDx"
        private const val ARG_PATIENT = "DxWizard.Patient"
        private const val ARG_ENCOUNTER = "DxWizard.Encounter"
        private const val ARG_ORDER_SESSION = "DxWizard.OrderSession"
        private const val ARG_WORKFLOW = "DxWizard.Workflow"
        private const val ARG_DIAGNOSES = "DxWizard.Diagnoses"
        private const val ARG_PROBLEMS = "DxWizard.Problems"
        private const val ARG_ORDERS = "DxWizard.Orders"
        private const val ARG_ADD_DIAGNOSES = "DxWizard.AddDiagnoses"
        private const val ARG_FILE_INFO = "DxWizard.FileInfo"

        /**
         * Each list is copied into an ArrayList so it travels in the Bundle as a Serializable of
         * the type fileStep casts back to. Null lists stay null.
         */
        @JvmStatic
        fun createArguments(patient: Patient?, encounter: Encounter?, openPatientSource: OpenPatientSource?,
                            orderSession: String?, workflow: FileDx.Workflow?, diagnoses: List<EncounterDiagnosis>?,
                            problems: List<Problem>?, orders: List<AssociationOrder>?, addDiagnoses: Boolean): Bundle {
            val args = Bundle()
            args.putSerializable(ARG_PATIENT, patient)
            args.putSerializable(ARG_ENCOUNTER, encounter)
            args.putString(ARG_ORDER_SESSION, orderSession)
            args.putSerializable(ARG_WORKFLOW, workflow)
            args.putSerializable(ARG_DIAGNOSES, diagnoses?.let { ArrayList(it) })
            args.putSerializable(ARG_PROBLEMS, problems?.let { ArrayList(it) })
            args.putSerializable(ARG_ORDERS, orders?.let { ArrayList(it) })
            args.putBoolean(ARG_ADD_DIAGNOSES, addDiagnoses)
            return args
        }

        /** Resumes the wizard from a FileDx reply, as a child of the host (its listener). */
        @JvmStatic
        fun start(host: Fragment, patient: Patient?, encounter: Encounter?, openPatientSource: OpenPatientSource?,
                  fileInfo: FileDx.Response, orderSession: String?) {
            // A resumed wizard has no workflow, diagnoses, problems or orders of its own. Later
            // steps it files send these as nulls, with addDiagnoses false.
            val args = createArguments(patient, encounter, openPatientSource, orderSession, null, null, null, null, false)
            args.putSerializable(ARG_FILE_INFO, fileInfo)
            val wizard = DxWizardStepsFragment()
            wizard.arguments = args
            // The tag is the class name, and the host's child fragment manager owns the wizard.
            host.childFragmentManager.beginTransaction().add(wizard, DxWizardStepsFragment::class.java.name).commit()
        }
    }
}
