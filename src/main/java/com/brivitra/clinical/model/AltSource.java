/*
 * Enumerates alt sources, each with a fixed integer code that getValue exposes through
 * ValueHolder.
 */
package com.brivitra.clinical.model;

import com.brivitra.util.ValueHolder;

public enum AltSource implements ValueHolder<Integer> {
    EnterOrders(1),
    VerifyOrders(2),
    Allergen(3),
    RateChange(4),
    TreatmentPlan(5),
    ReviewPrescriptionOrder(6),
    FillPrescriptionOrder(7),
    VerifyPrescriptionOrder(8),
    PriorToAdmission(9),
    ResumeOrders(10),
    MAR(11),
    RefillOrders(12),
    DocFlowsheets(13),
    HandheldMAR(14),
    /**
     * The codes are not contiguous: this one jumps from 14 to 24, Brain uses 51 and
     * HandheldOrderInquiry uses 51000, so the ordinal never matches the code.
     */
    HandheldSpecimenCollection(24),
    Brain(51),
    HandheldOrderInquiry(51000);

    private final int _value;

    AltSource(int altSource) {
        _value = altSource;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
