/*
 * A prescription refill request as the legacy service sends it: the message with the pharmacy
 * that asks and the user who last viewed it.
 */
package com.brivitra.inbasket.rxrequest;

import com.brivitra.inbasket.CommandDescriptor;
import com.brivitra.inbasket.cccharts.CCChartsMessageSummary;

public class RxRequest extends CommandDescriptor<CCChartsMessageSummary> {
    private String _pharmacyName;
    private String _lastViewedName;

    @Override
    protected Class<CCChartsMessageSummary> getMessageSummaryClass() {
        return CCChartsMessageSummary.class;
    }

    public String getPharmacyName() {
        return _pharmacyName;
    }

    public String getLastViewedName() {
        return _lastViewedName;
    }
}
