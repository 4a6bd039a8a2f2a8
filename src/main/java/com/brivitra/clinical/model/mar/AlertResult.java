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
    Add;

    /**
     * @return what the user did, as an alert records it for this answer: cancelling answers
     *         cancel the alert, a scan answers it with the barcode, a partial package uses one, the
     *         accepting answers override it, and the others record nothing.
     */
    public AlertAction toAlertAction() {
        switch (this) {
            case Cancel:
            case GoBack:
            case No:
                return AlertAction.CancelAlert;
            case ScanOverride:
                return AlertAction.BarcodeScan;
            case PartialPackage:
                return AlertAction.UsePartialPackage;
            case BackDocument:
            case Override:
            case Yes:
            case OK:
            case Prepare:
            case Continue:
                return AlertAction.Override;
            default:
                return AlertAction.None;
        }
    }
}
