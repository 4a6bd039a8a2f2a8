/*
 * Names the three display modes a flowsheet data host reports through getViewMode.
 */
package com.brivitra.clinical.flowsheets;

/**
 * A list of tags used to indicate a particular part of the data entry view. For example,
 * a view could be the entire flowsheets contents, or a list of rows.
 *
 */
public enum FlowsheetViewMode {
    RowList,
    DataEntry,
    GroupList
}
