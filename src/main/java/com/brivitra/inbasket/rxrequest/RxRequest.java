/*
 * A prescription refill request of the folder's list: the summary values every folder has, the
 * pharmacy that asks and the user who last viewed it.
 */
package com.brivitra.inbasket.rxrequest;

import com.brivitra.inbasket.model.BaseMessageSummary;

import java.util.HashMap;

public class RxRequest extends BaseMessageSummary {
    private String _pharmacyName;
    private String _lastViewedName;

    @Override
    protected void processAdditionalSummaryInformation(HashMap<String, String> value) {
    }

    public String getPharmacyName() {
        return _pharmacyName;
    }

    public String getLastViewedName() {
        return _lastViewedName;
    }
}
