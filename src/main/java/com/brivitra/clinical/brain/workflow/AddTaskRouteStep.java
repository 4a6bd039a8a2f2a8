/*
 * Wraps a new AddTaskDialog in a DialogFragmentAction tagged "AddTaskRoute" and reports it to the
 * owner through RouteDefaults.routeDidFinish, with animated false and mask 4.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.brain.ReminderTaskDialog;

public final class AddTaskRouteStep
  extends WorkflowRoute
{
  public AddTaskRouteStep(WorkflowRouteContext workflowRouteContext)
  {
    super(workflowRouteContext);
  }
  
  @Override
  public void perform()
  {
    DialogFragmentAction dialogFragmentAction = new DialogFragmentAction(ReminderTaskDialog.factory.newInstance(), "AddTaskRoute");
    WorkflowRouteDelegate.RouteDefaults.routeDidFinish(getContext().getOwner(), this, dialogFragmentAction, false, 4, null);
  }
}
