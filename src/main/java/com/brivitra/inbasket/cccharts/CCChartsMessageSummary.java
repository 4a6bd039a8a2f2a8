/*
 * One message of a report-style folder (CC charts, home care case communication, chart completion,
 * video visits) as its list shows it: the summary's common values, with no values of its own.
 */
package com.brivitra.inbasket.cccharts;

import com.brivitra.inbasket.model.BaseMessageSummary;

import java.util.HashMap;

public class CCChartsMessageSummary extends BaseMessageSummary {
    @Override
    protected void processAdditionalSummaryInformation(HashMap<String, String> value) {
    }
}
