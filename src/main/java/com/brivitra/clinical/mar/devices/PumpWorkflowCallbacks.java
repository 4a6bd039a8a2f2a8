/*
 * Lets a child screen block back navigation or report a new pump status, which advances the
 * workflow.
 */
package com.brivitra.clinical.mar.devices;

/**
 * The callbacks done by the child fragments to the parent
 */
public interface PumpWorkflowCallbacks {
    void setBackButtonHidden(boolean backButtonHidden);
    void onPumpStepChanged(String orderID, PumpStep pumpWorkflowStatus);

}
