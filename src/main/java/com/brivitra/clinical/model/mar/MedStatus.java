/*
 * The status a medication shows on the MAR list beside its name.
 */
package com.brivitra.clinical.model.mar;

public enum MedStatus {
    None,
    Discontinued,
    Override,
    Completed,
    Future,
    MARHold,
    Linked,
    ReadOnly,
    RelatedContact,
    OTF,
    ReqStopAction
}
