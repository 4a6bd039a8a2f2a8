/*
 * Shows a new BrainScheduleFragment. perform wraps it in a FragmentAttacher labelled
 * "PrnTasksRoute" and passes it to the owner's routeDidFinish, where mask 4 keeps pop false.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.brain.BrainScheduleFragment;

public final class PrnTasksRoute extends WorkflowRoute {
    public PrnTasksRoute(WorkflowRouteContext workflowRouteContext) {
        super(workflowRouteContext);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workflowRouteContext, "workflowRouteContext");
    }

    public void perform() {
        FragmentAttacher fragmentAction = new FragmentAttacher(new BrainScheduleFragment(), "PrnTasksRoute");
        WorkflowRouteDelegate.RouteDefaults.routeDidFinish(getContext().getOwner(), this, fragmentAction, false, 4, null);
    }
}
