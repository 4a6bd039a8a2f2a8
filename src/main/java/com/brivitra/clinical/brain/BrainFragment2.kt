/*
 * Hosts the schedule screen for one patient and acts as the delegate that runs workflow routes on
 * it. onCreate wires BrainSharedViewModel so that schedule updates show the content and error
 * events become a toast, dialog or error view. It also passes in the patient and encounter from
 * the hosting activity. Routes pass through canPresentRoute, which lets only one run at a time.
 * Every way out (finish, replace, present, stop) goes through dismissRoute, which clears
 * currentRoute, shows content and optionally refreshes tasks.
 */
package com.brivitra.clinical.brain

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.brivitra.android.EpicHostActivity
import com.brivitra.clinical.brain.model.ShiftSchedule
import com.brivitra.clinical.brain.model.UserMessage
import com.brivitra.clinical.brain.viewmodel.BrainSharedViewModel
import com.brivitra.clinical.brain.workflow.FragmentRouteCallback
import com.brivitra.clinical.brain.workflow.RouteHost
import com.brivitra.clinical.brain.workflow.WorkflowRoute
import com.brivitra.clinical.brain.workflow.WorkflowRouteContext
import com.brivitra.clinical.brain.workflow.WorkflowRouteDelegate
import com.brivitra.clinical.components.activities.RoverPatientActivity
import com.brivitra.clinical.components.fragments.SimpleLayoutFragment
import com.brivitra.haiku.android.solberen.PatientContext
import com.brivitra.haiku.android.infrastructure.Encounter
import com.brivitra.haiku.android.infrastructure.Patient
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer

class BrainFragment2 :
    FragmentContainer<Any, Any>(),
    WorkflowRouteDelegate,
    BrainBaseScheduleFragment.ViewModelHost,
    RouteHost {

    /**
     * Set only in onCreate after the readiness check; onRefresh and dismissRoute with refreshData
     * use it, so they assume that check passed.
     */
    private lateinit var brainSharedViewModel: BrainSharedViewModel
    /**
     * Non-null while a route is running and cleared only by dismissRoute.
     */
    private var currentRoute: WorkflowRoute? = null

    companion object {
        /**
         * Used as the tag of the schedule child fragment and named after
         * BrainBaseScheduleFragment, not this class.
         */
        private val TAG = BrainBaseScheduleFragment::class.java.name
    }

    /**
     * Plain text goes to a toast, titled messages to a dialog with one OK button, and command
     * errors to showError; any other kind, or none (errors cleared before a command), is ignored.
     */
    private fun handleAlert(alert: UserMessage?) {
        if (alert is UserMessage.ResolvableText) {
            Toast.makeText(activity, alert.resolve(requireContext()), Toast.LENGTH_SHORT).show()
        } else if (alert is UserMessage.TitledMessage) {
            AlertDialog.Builder(context)
                .setTitle(alert.getTitle(requireContext()))
                .setMessage(alert.getMessage(requireContext()))
                .setPositiveButton(resources.getText(BrainStrings.ok), null)
                .create()
                .show()
        } else if (alert is UserMessage.Command) {
            showError(alert.commandError)
        }
    }

    private fun handleState(schedule: ShiftSchedule?) {
        // A null schedule leaves the current view as it is.
        schedule?.let { showContent() }
    }

    /**
     * Both are read from the host activity on each access, and that activity must implement
     * PatientContext.
     */
    private val encounter: Encounter get() = (activity as PatientContext).encounter!!
    private val patient: Patient get() = (activity as PatientContext).patient!!

    override fun canPresentRoute(route: WorkflowRoute): Boolean {
        // A second route is refused while one is active, and the accepted route is recorded so
        // later calls can dismiss it.
        if (currentRoute != null) return false
        currentRoute = route
        return true
    }

    override fun routeDidFinish(route: WorkflowRoute, segue: FragmentRouteCallback, didCancel: Boolean) {
        // didCancel is passed as refreshData, and the segue then runs against the fragment now
        // shown.
        dismissRoute(route, didCancel)
        segue.apply(this, containerViewId)
    }

    override fun routeDidCancel(route: WorkflowRoute) {
        showContent()
    }
    override fun getPatientActivity(): RoverPatientActivity = activity as RoverPatientActivity

    override val workflowRouteContext: WorkflowRouteContext
        get() = WorkflowRouteContext(this, patient, encounter, getHostActivity())

    override fun replaceRoute(route: WorkflowRoute, executeRoute: WorkflowRoute) {
        // The old route is dismissed without a refresh before the replacement starts, which frees
        // currentRoute for it.
        dismissRoute(route, false)
        executeRoute.start()
    }

    override fun routeStateFor(route: WorkflowRoute): RouteHost {
        // The progress bar stays up until dismissRoute calls showContent.
        showProgressBar()
        return this
    }

    override fun presentRoute(route: WorkflowRoute, error: UserMessage, cancelled: Boolean) {
        // cancelled decides whether tasks refresh, and the message is shown after the view returns
        // to content.
        dismissRoute(route, cancelled)
        handleAlert(error)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With an empty encounter dat the plain layout is shown instead of the schedule.
        if (encounter.dat.isEmpty()) {
            showFragment(SimpleLayoutFragment::class.java, null, SimpleLayoutFragment::class.java.name, true)
        } else {
            showFragment(BrainBaseScheduleFragment::class.java, null, TAG, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the host activity is not ready, nothing below runs, so the view model stays unset.
        if (!haikuActivity!!.isReadyToStart) return

        brainSharedViewModel = ViewModelProviders.of(this).get(BrainSharedViewModel::class.java)
        brainSharedViewModel.getSchedule().observe(this, Observer { handleState(it) })
        brainSharedViewModel.getErrorEvents().observe(this, Observer { handleAlert(it) })

        // Registering the view model as a lifecycle observer lets it react to this fragment's
        // lifecycle.
        lifecycle.addObserver(brainSharedViewModel)
        // A single patient is built from the patient id and encounter dat, and refresh = false
        // asks for no reload here.
        brainSharedViewModel.setPatients(listOf(com.brivitra.clinical.brain.model.Patient(patient.id, encounter.dat)), false)

        setTitle((activity as PatientContext).patient!!.name)
        setSubtitle((activity as RoverPatientActivity).buildPatientTitle())
    }

    override fun onRefresh() {
        showContent()
        brainSharedViewModel.refreshTasks()
    }

    override fun onStop() {
        super.onStop()
        // A route still open on stop is marked skipped, its pending commands are cleared, and it
        // is dismissed without a refresh.
        currentRoute?.let { route ->
            route.onSkipped()
            commandCollection.cancelAll()
            dismissRoute(route, false)
        }
    }

    override fun dismissRoute(route: WorkflowRoute, refreshData: Boolean) {
        // Clearing currentRoute here is what lets canPresentRoute accept the next route.
        currentRoute = null
        showContent()
        if (refreshData) {
            brainSharedViewModel.refreshTasks()
        }
    }

    override fun getHostActivity(): EpicHostActivity {
        return activity as EpicHostActivity
    }
}
