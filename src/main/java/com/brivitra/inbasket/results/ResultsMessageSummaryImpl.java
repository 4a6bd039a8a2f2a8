/*
 * A results message of the folder's list: the summary values every folder has.
 */
package com.brivitra.inbasket.results;

import com.brivitra.inbasket.model.BaseMessageSummary;

import java.util.HashMap;

public class ResultsMessageSummaryImpl extends BaseMessageSummary {
    @Override
    protected void processAdditionalSummaryInformation(HashMap<String, String> value) {
    }
}
