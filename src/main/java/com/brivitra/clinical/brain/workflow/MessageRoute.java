/*
 * Ends the route by showing a toast built from a string resource, handing a ToastAction to the
 * delegate's default routeDidFinish.
 */
package com.brivitra.clinical.brain.workflow;

public final class MessageRoute extends WorkflowRoute {

    private final int messageRes;
    private final int messageFlags;
    private final Object[] messageResArgs;

    public MessageRoute(WorkflowRouteContext context,
                        int messageRes,
                        int messageFlags,
                        Object... messageResArgs) {
        super(context);
        this.messageRes = messageRes;
        this.messageFlags = messageFlags;
        this.messageResArgs = messageResArgs;
    }

    /**
     * Calls the other constructor providing a default value of {@code 0} for {@code messageFlags}.
     */
    public MessageRoute(WorkflowRouteContext context,
                        int messageRes,
                        Object[] messageResArgs) {
        this(context, messageRes, 0, messageResArgs);
    }

    @Override
    public void perform() {
        // messageFlags becomes the toast duration; when no format arguments are given, the varargs
        // array is empty rather than null, so ToastAction still takes its formatting branch.
        ToastAction toastAction = new ToastAction(messageRes, messageFlags, messageResArgs);
        WorkflowRouteDelegate.RouteDefaults.routeDidFinish(getContext().getOwner(), this, toastAction, false, 4, null);
    }
}
