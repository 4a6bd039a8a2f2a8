/*
 * Shows the flowsheet screen that FlowsheetRoute opens inside a workflow. When a save finishes, it
 * first lets the superclass handle the save and then calls G0 on its fragment manager. After that
 * it starts a DismissRoute with the host's route context, so the owning delegate removes the
 * route.
 */
package com.brivitra.clinical.brain.workflow;

import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.brain.BrainBaseScheduleFragment.ViewModelHost;
import com.brivitra.clinical.flowsheets.FlowsheetsTemplateHostFragment;

import java.util.HashMap;

public final class FlowsheetsWorkflowFragment extends FlowsheetsTemplateHostFragment<Object, ViewModelHost> {
    private HashMap viewCache;

    @Override
    public void finishSave(boolean saveSuccessful) {
        // The superclass runs first, and the dismissal below happens whether or not saveSuccessful
        // is true.
        super.finishSave(saveSuccessful);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
        // Once saved, the workflow route that opened this flowsheet is dismissed
        ViewModelHost fragmentHost = getFragmentHost();
        WorkflowRouteContext routeContext = fragmentHost != null ? fragmentHost.getWorkflowRouteContext() : null;
        // If there is no host or no route context, nothing is dismissed.
        if (routeContext != null) {
            new DismissRoute(routeContext).start();
        }
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared only after the superclass has torn down the view.
        clearViewCache();
    }
}
