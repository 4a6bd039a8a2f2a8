/*
 * Holds the layout ids of the shared clinical controls.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

/**
 * Names R.layout ids of the controls, each for inflating a view tree and not for findViewById, and
 * each value differs from any R.id of the same name.
 */
public final class LayoutIds {

    /**
     * Shares its name with ResourceIds.camera_scan_button, which is an R.id; the two are separate
     * ints from separate R classes, so passing one where the other is expected finds nothing.
     */
    public static final int camera_scan_button = R.layout.camera_scan_button;
    public static final int categorySpinnerItem = R.layout.categorySpinnerItem;
    public static final int dateTimePicker = R.layout.dateTimePicker;
    public static final int otherInputDialog = R.layout.otherInputDialog;
    public static final int recordItem = R.layout.recordItem;
    public static final int requirementSpinnerItem = R.layout.requirementSpinnerItem;
    public static final int roverEditText = R.layout.roverEditText;
    public static final int selectionListFragment = R.layout.selectionListFragment;
    public static final int selectionListItem = R.layout.selectionListItem;
    public static final int textEntryFragment = R.layout.textEntryFragment;
    public static final int timeline_header = R.layout.timeline_header;
    public static final int timeline_item = R.layout.timeline_item;
    public static final int timeline_panel = R.layout.timeline_panel;
    public static final int viewPagerTab = R.layout.viewPagerTab;
    public static final int view_pager_with_navigation = R.layout.view_pager_with_navigation;
}
