/*
 * Asks the owning delegate to dismiss this route with pop true; the flowsheet and specimen
 * fragments start it.
 */
package com.brivitra.clinical.brain.workflow;

public final class DismissRoute extends WorkflowRoute {
    public DismissRoute(WorkflowRouteContext context) {
        super(context);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    }

    public void perform() {
        getContext().getOwner().dismissRoute(this, true);
    }
}
