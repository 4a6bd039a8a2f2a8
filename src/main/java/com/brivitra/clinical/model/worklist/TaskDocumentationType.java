/*
 * How a worklist task is documented: the screen or step its Done action leads to.
 */
package com.brivitra.clinical.model.worklist;

import com.brivitra.util.ValueHolder;

/**
 * The server's number of each type is its place in this list (a specimen scan's launch document
 * type names it so).
 */
public enum TaskDocumentationType implements ValueHolder<Integer> {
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
    ProcedureResult;

    @Override
    public Integer getValue() {
        return ordinal();
    }
}
