/*
 * The status images a medication or admin row shows on the MAR.
 */
package com.brivitra.clinical.model.mar;

public enum ImageList {
    AdminInstructions,
    ChartCorrection,
    DualRNVerifyRequired,
    DualSignOff,
    InExceptionList,
    Interactions,
    MiniFlowsheet,
    PatientEducationNeeded,
    RNVerifyRequired,
    RelatedContact,
    RxMessage,
    RxUnverified,
    RxUnverifiedNotRequired,
    WeightWarning
}
