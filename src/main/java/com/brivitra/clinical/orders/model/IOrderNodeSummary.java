/*
 * The summary of one order as the server gives it (GetOrderSummaryInformation): sig, PRN details,
 * e-prescribing status, the diagnoses associated and whether it still needs one.
 */
package com.brivitra.clinical.orders.model;

import java.util.List;

public interface IOrderNodeSummary {
    enum DxRequirementStatus {
        NotRequired,
        Required,
        Satisfied
    }

    String getSig();

    String getPrnDetails();

    int getEPrescribingStatus();

    DxRequirementStatus getDxRequirementStatus();

    List<String> getAssociatedDxNames();

    String getLegacyAssociatedDx();

    String getQuestions();

    String getIndicationsOfUse();
}
