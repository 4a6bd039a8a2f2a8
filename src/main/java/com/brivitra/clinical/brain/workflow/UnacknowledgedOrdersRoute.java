/*
 * Shows the unacknowledged orders list by creating a BrainOrdersFragment from the route context
 * and connection settings and handing it to the delegate.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.brain.BrainOrdersFragment;

public final class UnacknowledgedOrdersRoute extends WorkflowRoute {
    public UnacknowledgedOrdersRoute(WorkflowRouteContext workflowRouteContext) {
        super(workflowRouteContext);
    }

    @Override
    public void perform() {
        BrainOrdersFragment fragment =
                BrainOrdersFragment.Companion.newInstance(getContext(), getContext().getConnection().getEpicSettings());
        // The tag is the route's name, not the fragment's class name.
        FragmentAttacher attacher = new FragmentAttacher(fragment, "UnacknowledgedOrdersRoute");
        WorkflowRouteDelegate.RouteDefaults.routeDidFinish(getContext().getOwner(), this, attacher, false, 4, null);
    }
}
