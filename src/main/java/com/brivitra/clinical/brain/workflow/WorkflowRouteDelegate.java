/*
 * Lists what a route host must provide. It can check whether a route can be shown, present,
 * replace and dismiss routes, hear that a route finished or was cancelled, and report per-route
 * state and its host activity. Routes reach it through WorkflowRouteContext.getOwner, and when
 * done they hand it a FragmentRouteCallback through routeDidFinish.
 */
package com.brivitra.clinical.brain.workflow;

import com.brivitra.clinical.brain.model.UserMessage;
import com.brivitra.clinical.components.activities.RoverPatientActivity;

public interface WorkflowRouteDelegate {
    boolean canPresentRoute(WorkflowRoute route);

    void dismissRoute(WorkflowRoute route, boolean pop);

    RoverPatientActivity getPatientActivity();

    void presentRoute(WorkflowRoute route, UserMessage message, boolean pop);

    void replaceRoute(WorkflowRoute route, WorkflowRoute newRoute);

    void routeDidCancel(WorkflowRoute route);

    void routeDidFinish(WorkflowRoute route, FragmentRouteCallback callback, boolean pop);

    RouteHost routeStateFor(WorkflowRoute route);

    /**
     * Each helper replaces the parameters flagged in the int mask with default values; a non-null
     * final argument is always rejected with UnsupportedOperationException.
     */
    public final static class RouteDefaults {
        public static void routeDidFinish(WorkflowRouteDelegate workflowRouteDelegate, WorkflowRoute workflow, FragmentRouteCallback callback, boolean pop, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: routeDidFinish");
            }
            // Mask bit 4 forces pop to false, so every route here that passes mask 4 finishes
            // without popping, whatever pop value it supplies.
            if ((mask & 4) != 0) {
                pop = false;
            }
            workflowRouteDelegate.routeDidFinish(workflow, callback, pop);
        }

        public static void dismissRoute(WorkflowRouteDelegate workflowRouteDelegate, WorkflowRoute workflow, boolean pop, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: routeDidFinish");
            }
            // Mask bit 2 forces pop to true before the delegate is called.
            if ((mask & 2) != 0) {
                pop = true;
            }
            workflowRouteDelegate.dismissRoute(workflow, pop);
        }
    }

}
