/*
 * The rows of the chart completion folder, laid out as the other report-style folders' rows.
 */
package com.brivitra.inbasket.chartcompletion;

import com.brivitra.communication.EpicSettings;
import com.brivitra.inbasket.cccharts.CCChartsMessageListAdapter;
import com.brivitra.inbasket.model.MessageItem;

import java.util.List;

public class ChartCompletionMessageListAdapter extends CCChartsMessageListAdapter {
    public ChartCompletionMessageListAdapter(EpicSettings settings, List<MessageItem> messages, boolean responsibilityEnabled, boolean showOverdue, boolean showDeferred) {
        super(settings, messages, responsibilityEnabled, showOverdue, showDeferred);
    }
}
