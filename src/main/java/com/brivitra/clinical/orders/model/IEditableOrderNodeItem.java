/*
 * An order of a session that the order screens update: its summary, dose calculation, medication
 * titles and coverage, whether its alternatives were checked, its call-in and e-prescribing state.
 */
package com.brivitra.clinical.orders.model;

public interface IEditableOrderNodeItem extends IOrderNodeItem {
    void setOrderSummary(IOrderNodeSummary summary);

    void setDoseCalculation(String doseCalculation);

    boolean needsAlternativesChecked();

    void markAlternativesChecked();

    void setMedCoverageInformation(String brandCoverage, String genericCoverage);

    void setMedTitles(String dawOnName, String dawOffName, DAWDisplayItem dawDisplay);

    void verifyCallInStatus(boolean callInOnly);

    void setHasErxError(boolean hasErxError);
}
