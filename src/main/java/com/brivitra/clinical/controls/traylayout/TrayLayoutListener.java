/*
 * Callbacks through which a TrayLayout asks whether an item may be swiped or dragged, and reports
 * an item settling, moving or being released, along with its direction and new position.
 */
package com.brivitra.clinical.controls.traylayout;

import android.view.View;

/**
 * Listens for changes on items within the {@link TrayLayout} widget.
 * @see {@link TrayLayout}
 */
public interface TrayLayoutListener {
    boolean canSwipe(TrayLayout layout, View item);
    void onItemSettled(TrayLayout from, View item, int direction, int newPosition);
    boolean canDrag(TrayLayout layout, View item);
    void onItemMoved(TrayLayout from, View item, int direction, int newPosition);
    //Drop
    void onItemReleased(TrayLayout layout, View item);
}
