/*
 * How a worklist task is documented: the screen or step its Done action leads to.
 */
package com.brivitra.clinical.model.worklist;

public enum TaskDocumentationType {
    UNDEFINED,
    NOTSUPPORTED,
    Acknowledge,
    CarePlan,
    Education,
    Flowsheets,
    IO,
    MAR,
    MultiStep,
    MultiStepCollection,
    Notes,
    OrderEntry,
    OrderReview,
    PatientSummary,
    ProcedureResult
}
