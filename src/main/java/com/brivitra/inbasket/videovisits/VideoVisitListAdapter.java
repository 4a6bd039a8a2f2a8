/*
 * The rows of the video visit folder, laid out as the other report-style folders' rows.
 */
package com.brivitra.inbasket.videovisits;

import com.brivitra.communication.EpicSettings;
import com.brivitra.inbasket.cccharts.CCChartsMessageListAdapter;
import com.brivitra.inbasket.model.MessageItem;

import java.util.List;

public class VideoVisitListAdapter extends CCChartsMessageListAdapter {
    public VideoVisitListAdapter(EpicSettings settings, List<MessageItem> messages, boolean responsibilityEnabled, boolean showOverdue, boolean showDeferred) {
        super(settings, messages, responsibilityEnabled, showOverdue, showDeferred);
    }
}
