/*
 * The rows of the results folder: as the report-style folders show them (patient, subject, time).
 */
package com.brivitra.inbasket.results;

import com.brivitra.communication.EpicSettings;
import com.brivitra.inbasket.cccharts.CCChartsMessageListAdapter;
import com.brivitra.inbasket.model.MessageItem;

import java.util.List;

public class ResultsListAdapter extends CCChartsMessageListAdapter {
    public ResultsListAdapter(EpicSettings settings, List<MessageItem> messages, boolean responsibilityEnabled, boolean showOverdue, boolean showDeferred) {
        super(settings, messages, responsibilityEnabled, showOverdue, showDeferred);
    }
}
