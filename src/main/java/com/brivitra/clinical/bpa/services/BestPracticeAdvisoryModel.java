/*
 * The advisories an order entry reply carries, with whether the user must scroll through them.
 */
package com.brivitra.clinical.bpa.services;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.BPA.BestPracticeAdvisoryModel")
public final class BestPracticeAdvisoryModel implements Serializable {

    private BestPracticeAdvisory[] _BPAs;
    private boolean _forceScroll;

    public BestPracticeAdvisoryModel() {
    }

    /** The advisories an order entry reply lists as its alerts. */
    public BestPracticeAdvisoryModel(BestPracticeAdvisory[] bpas) {
        _BPAs = bpas;
    }

    public BestPracticeAdvisory[] getBPAs() {
        return _BPAs;
    }

    public boolean getForceScroll() {
        return _forceScroll;
    }

    @TransportField(local = true)
    public boolean getHasBPAs() {
        return _BPAs != null && _BPAs.length > 0;
    }
}
