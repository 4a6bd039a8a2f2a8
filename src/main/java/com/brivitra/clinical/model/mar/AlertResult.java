/*
 * How the user answered an alert: the button pressed, the back key, or a scan that overrode it.
 */
package com.brivitra.clinical.model.mar;

public enum AlertResult {
    None,
    OK,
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
    Override,
    ScanOverride,
    BackKey,
    BackDocument,
    Prepare,
    DiscardAndContinue,
    PartialPackage,
    CustomChoicePrimary,
    CustomChoiceSecondary,
    SelectPrevious,
    WrongSpecimen,
    Move,
    ReplaceDose,
    AddDose,
    Add
}
