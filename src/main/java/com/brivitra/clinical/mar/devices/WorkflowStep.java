/*
 * Ordered workflow screens; sign-off checks compare ordinals, so the declaration order must be
 * kept.
 */
package com.brivitra.clinical.mar.devices;

/**
 * The step in the active pump workflow
 */
public enum WorkflowStep{
    InfusionSelection,
    PumpSelection,
    PumpParameters,
    PumpCommunication,
    PumpVerification,
    PumpSingleSign,
    PumpDualSign,
    PumpSave
}
