/*
 * Base class for one step of a workflow. start asks the context's owner whether the route can be
 * presented, then runs perform if it can and onSkipped if it cannot. Subclasses report errors
 * through finishWithError, which hands the error back to the owner.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.brain.model.UserMessage;

public abstract class WorkflowRoute
{
  private WorkflowRouteContext context;
  
  public WorkflowRoute(WorkflowRouteContext workflowRouteContext)
  {
    context = workflowRouteContext;
  }
  
  // Uses false for animated when bit 2 of mask is set
  public static void finishWithErrorDefaults(WorkflowRoute route, UserMessage error, boolean animated, int mask, Object object) {
    // A non-null trailing object always throws; only null lets the call through to
    // finishWithError.
    if (object != null)
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: didFinishWithError");
    route.finishWithError(error, (mask & 2) != 0 ? false : animated);
  }
  
  public final void finishWithError(UserMessage error, boolean animated)
  {
    context.getOwner().presentRoute(this, error, animated);
  }
  
  public final WorkflowRouteContext getContext()
  {
    return context;
  }
  
  public void onSkipped()
  {
  }
  
  public abstract void perform();
  
  public final void start()
  {
    // perform and onSkipped are mutually exclusive for a single start call, and the choice is left
    // entirely to the owner.
    if (context.getOwner().canPresentRoute(this))
    {
      perform();
      return;
    }
    onSkipped();
  }
}
