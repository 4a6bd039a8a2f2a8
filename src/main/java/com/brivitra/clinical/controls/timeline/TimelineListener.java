/*
 * Callbacks from TimelinePanelView; onSelectionChanging returning false cancels the selection
 * change.
 */
package com.brivitra.clinical.controls.timeline;

import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;

public interface TimelineListener {
    void onItemSelected(TimelineEntry entry);
    void onAddRequested();
    boolean onSelectionChanging(int newPosition, int oldPosition);
    void onItemsReplaced();
}
