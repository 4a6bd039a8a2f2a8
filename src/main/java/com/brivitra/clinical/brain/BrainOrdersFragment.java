/*
 * Shows the orders report as HTML and ties closing it into the schedule workflow. newInstance puts
 * a BrainOrders report request into the fragment arguments, keyed by the patient ID and the
 * encounter. Done starts a message route and then takes the back-press path, which starts a
 * dismiss route and calls G0 on the fragment manager. While the fragment is resumed it turns the
 * patient activity's side navigation off, and it turns it back on when paused.
 */
package com.brivitra.clinical.brain;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.brain.workflow.DismissRoute;
import com.brivitra.clinical.brain.workflow.MessageRoute;
import com.brivitra.clinical.brain.workflow.WorkflowRouteContext;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BrainOrdersFragment extends ReportHtmlFragment implements BackPressHandler {

    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;

    protected void onDoneClicked() {
        // The host is used only if it implements ViewModelHost. If it does not, or it has no route
        // context, no message is started, but the fragment still closes below.
        FragmentContainer fragmentContainer = (FragmentContainer) getFragmentHost();
        if (!(fragmentContainer instanceof BrainBaseScheduleFragment.ViewModelHost)) {
            fragmentContainer = null;
        }
        BrainBaseScheduleFragment.ViewModelHost viewModelHost = (BrainBaseScheduleFragment.ViewModelHost) fragmentContainer;
        if (viewModelHost != null) {
            WorkflowRouteContext routeContext = viewModelHost.getWorkflowRouteContext();
            if (routeContext != null) {
                // trailing arguments: default-argument mask and marker
                new MessageRoute(routeContext, BrainStrings.doneMessage, 0, new Object[0], 4, null).start();
            }
        }
        // Because Done reuses onBackPressed, it also starts the dismiss route, and that happens
        // after the message route has started.
        onBackPressed();
    }

    @Override // com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler
    public boolean onBackPressed() {
        // Always returns true to mark the press as handled, even when there is no route context or
        // no fragment manager.
        FragmentContainer fragmentContainer = (FragmentContainer) getFragmentHost();
        if (!(fragmentContainer instanceof BrainBaseScheduleFragment.ViewModelHost)) {
            fragmentContainer = null;
        }
        BrainBaseScheduleFragment.ViewModelHost viewModelHost = (BrainBaseScheduleFragment.ViewModelHost) fragmentContainer;
        if (viewModelHost != null) {
            WorkflowRouteContext routeContext = viewModelHost.getWorkflowRouteContext();
            if (routeContext != null) {
                new DismissRoute(routeContext).start();
            }
        }
        ReportHtmlFragment fragment = this;
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
        return true;
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        // Turns side navigation back on after onResume turned it off. Together the two callbacks
        // keep it off exactly while this fragment is resumed. A host that is not a
        // RoverPatientActivity is left untouched.
        super.onPause();
        FragmentActivity host = getActivity();
        if (!(host instanceof RoverPatientActivity)) {
            host = null;
        }
        RoverPatientActivity roverPatientActivity = (RoverPatientActivity) host;
        if (roverPatientActivity != null) {
            roverPatientActivity.setSideNavigationEnabled(true);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        FragmentActivity host = getActivity();
        if (!(host instanceof RoverPatientActivity)) {
            host = null;
        }
        RoverPatientActivity roverPatientActivity = (RoverPatientActivity) host;
        if (roverPatientActivity != null) {
            roverPatientActivity.setSideNavigationEnabled(false);
        }
    }

    public void clearCachedViews() {

        HashMap hashMap = this.viewCache;

        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the view cache once the view is destroyed, so its entries do not outlive the
        // view they came from.
        clearCachedViews();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The route context must have a patient and an encounter, because their ID and DAT are
         * read directly to build the report request.
         */
        public final BrainOrdersFragment newInstance(WorkflowRouteContext workflowRouteContext, EpicSettings epicSettings) {
            Intrinsics.checkNotNullParameter(workflowRouteContext, "workflowRouteContext");
            Intrinsics.checkNotNullParameter(epicSettings, "epicSettings");
            Bundle args = ReportHtmlFragment.createArguments(GetReportHTMLIdentifier.forReportTypeRequest(workflowRouteContext.getPatient().getID(), workflowRouteContext.getEncounter().getDAT(), "", epicSettings, ReportType.BrainOrders));
            BrainOrdersFragment brainOrdersFragment = new BrainOrdersFragment();
            brainOrdersFragment.setArguments(args);
            return brainOrdersFragment;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
