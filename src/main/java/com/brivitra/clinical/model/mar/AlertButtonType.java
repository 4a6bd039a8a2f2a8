/*
 * The kinds of button an alert dialog shows; each gets its own label.
 */
package com.brivitra.clinical.model.mar;

public enum AlertButtonType {
    None,
    OK,
    Accept,
    Cancel,
    Retry,
    Yes,
    No,
    Positive,
    Negative,
    Neutral,
    NewAdmin,
    EditAdmin,
    Continue,
    GoBack,
    ContinueAnyway,
    Refresh,
    BackDocument,
    Prepare,
    DiscardAndContinue,
    PartialPackage,
    CustomChoicePrimary,
    CustomChoiceSecondary,
    CustomChoiceTertiary,
    SelectPrevious,
    BreakAssociation,
    Keep,
    Move,
    Disassociate,
    ReplaceDose,
    AddDose,
    Add
}
