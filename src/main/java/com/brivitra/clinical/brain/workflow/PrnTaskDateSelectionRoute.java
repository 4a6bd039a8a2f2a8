/*
 * Shows a dialog for one task. perform builds the dialog through TaskDialogFragment.FACTORY and
 * wraps it in a DialogFragmentAction tagged "PrnTaskDateSelectionDialog". It hands that action to
 * the owner's routeDidFinish, where mask 4 keeps pop false.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.brain.TaskDialogFragment;
import com.brivitra.clinical.brain.model.Task;

public final class PrnTaskDateSelectionRoute extends WorkflowRoute {
    private final Task task;

    public PrnTaskDateSelectionRoute(WorkflowRouteContext workflowRouteContext, Task task) {
        super(workflowRouteContext);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workflowRouteContext, "workflowRouteContext");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(task, "task");
        this.task = task;
    }

    public void perform() {
        DialogFragmentAction dialog = new DialogFragmentAction(TaskDialogFragment.Companion.newInstance(task), "PrnTaskDateSelectionDialog");
        WorkflowRouteDelegate.RouteDefaults.routeDidFinish(getContext().getOwner(), this, dialog, false, 4, null);
    }
}
