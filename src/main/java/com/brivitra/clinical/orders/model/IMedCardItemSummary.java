/*
 * What an order card shows of its order's summary.
 */
package com.brivitra.clinical.orders.model;

import java.util.List;

/**
 * Carries the same getters as IOrderNodeSummary plus the order's dose calculation and a
 * legacy-configuration flag, but does not extend that interface.
 */
public interface IMedCardItemSummary {
    String getSig();

    String getDoseCalculation();

    String getPrnDetails();

    int getEPrescribingStatus();

    IOrderNodeSummary.DxRequirementStatus getDxRequirementStatus();

    List<String> getAssociatedDxNames();

    String getLegacyAssociatedDx();

    String getQuestions();

    String getIndicationsOfUse();

    boolean isLegacyDxConfiguration();
}
