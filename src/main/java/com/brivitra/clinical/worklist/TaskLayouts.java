/*
 * Layouts of the worklist: a task row, its action button and the empty list's text.
 */
package com.brivitra.clinical.worklist;

/**
 * Holds the worklist's layout resource IDs from this package's R class, one field per kind of row,
 * so list code picks layouts by these names.
 */
public final class TaskLayouts {
    public static final int taskRow = R.layout.worklist_task_row;
    public static final int actionButton = R.layout.worklist_action_button;
    /**
     * Layout used when the list is empty.
     */
    public static final int EMPTY_VIEW = R.layout.worklist_empty_view;
    public static final int headerRow = R.layout.worklist_header_row;
    public static final int collectionRow = R.layout.worklist_collection_row;
    public static final int dateRow = R.layout.worklist_date_row;
    public static final int blankRow = R.layout.worklist_blank_row;
    public static final int moreRow = R.layout.worklist_more_row;
    public static final int optionRow = R.layout.worklist_option_row;
    /**
     * Barcode rows come in three layouts: the count, the container and the collection error row.
     */
    public static final int barcodeCountRow = R.layout.worklist_barcode_count_row;
    public static final int collectionErrorRow = R.layout.worklist_collection_error_row;
    public static final int barcodeContainerRow = R.layout.worklist_barcode_container_row;
    /**
     * Specimen collection has its own layout, separate from the general collection row above.
     */
    public static final int specimenCollection = R.layout.worklist_specimen_collection;

    private TaskLayouts() {
    }
}
