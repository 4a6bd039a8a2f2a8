/*
 * What Epic.Mobile.OrderEntry.GetBPAs answers: the advisories the order session met.
 */
package com.brivitra.clinical.bpa.services;

import java.io.Serializable;

public class GetBPAs$Response implements Serializable {
    private BestPracticeAdvisoryModel _BPAModel;

    public BestPracticeAdvisoryModel getBPAModel() {
        return _BPAModel;
    }
}
