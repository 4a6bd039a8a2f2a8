/*
 * A titled item that runs a route when executed. execute just calls start on the route. The
 * dismissible flag is reported back as given, and the mask constructor sets it to false by
 * default.
 */
package com.brivitra.clinical.brain.workflow;

public final class RouteItem {
    private final boolean dismissible;
    private final WorkflowRoute route;
    private final String title;

    public RouteItem(String title, WorkflowRoute route, boolean dismissible) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(route, "route");
        this.title = title;
        this.route = route;
        this.dismissible = dismissible;
    }

    public RouteItem(String str, WorkflowRoute workflowRoute, boolean z, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 4 of i forces dismissible to false whatever z is; the marker is never read.
        this(str, workflowRoute, (i & 4) != 0 ? false : z);
    }

    public final void execute() {
        this.route.start();
    }

    public final boolean isDismissible() {
        return this.dismissible;
    }

    public final WorkflowRoute getRoute() {
        return this.route;
    }

    public final String getTitle() {
        return this.title;
    }
}
