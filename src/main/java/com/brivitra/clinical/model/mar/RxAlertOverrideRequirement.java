/*
 * What overriding a medication (interaction) alert asks for: not set, nothing, a reason, or a
 * comment or a reason.
 */
package com.brivitra.clinical.model.mar;

public enum RxAlertOverrideRequirement {
    Undefined,
    None,
    ReasonOnly,
    CommentOrReason
}
