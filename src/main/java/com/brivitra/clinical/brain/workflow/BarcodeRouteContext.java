/*
 * Pairs a workflow route context with the listener that must learn whether a scanned barcode was
 * accepted or dismissed. Both parts are fixed when the object is built and read back through
 * getters. The pair is used together for equality, hashing and the string form, so two contexts
 * are equal only if both parts match.
 */
package com.brivitra.clinical.brain.workflow;

public final class BarcodeRouteContext {
    private final WorkflowRouteContext workflowContext;
    private final BarcodeRouteListener barcodeRouteListener;

    /**
     * Both arguments are passed to Intrinsics.checkNotNullParameter with their names and then stored in final fields, so
     * neither part can change later.
     */
    public BarcodeRouteContext(WorkflowRouteContext workflowContext, BarcodeRouteListener barcodeRouteListener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workflowContext, "workflowContext");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(barcodeRouteListener, "barcodeRouteListener");
        this.workflowContext = workflowContext;
        this.barcodeRouteListener = barcodeRouteListener;
    }

    public final BarcodeRouteListener getBarcodeRouteListener() {
        return this.barcodeRouteListener;
    }

    public final WorkflowRouteContext getWorkflowContext() {
        return this.workflowContext;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof BarcodeRouteContext) {
                BarcodeRouteContext barcodeRouteContext = (BarcodeRouteContext) other;
                // The workflow context and the listener must both match through Intrinsics.areEqual.
                if (kotlin.jvm.internal.Intrinsics.areEqual(workflowContext, barcodeRouteContext.workflowContext) && kotlin.jvm.internal.Intrinsics.areEqual(barcodeRouteListener, barcodeRouteContext.barcodeRouteListener)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        WorkflowRouteContext workflowRouteContext = workflowContext;
        // Here hash = context hash * 31 + listener hash; with hashes 2 and 5 this gives 67, which
        // keeps equal pairs hashing alike.
        int hashCode = (workflowRouteContext != null ? workflowRouteContext.hashCode() : 0) * 31;
        BarcodeRouteListener barcodeRouteListener2 = barcodeRouteListener;
        return hashCode + (barcodeRouteListener2 != null ? barcodeRouteListener2.hashCode() : 0);
    }

    public String toString() {
        return "BarcodeRouteContext(workflowContext=" + workflowContext + ", barcodeRouteListener=" + barcodeRouteListener + ")";
    }
}
