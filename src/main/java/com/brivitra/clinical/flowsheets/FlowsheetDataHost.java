package com.brivitra.clinical.flowsheets;

import com.brivitra.clinical.flowsheets.dataentry.DataEntryCallbacks;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;

/**
 * A definition of Activities/Fragments that are able to host data entry, including the data and UI operations that data entry needs from its host.
 *
 */
public interface FlowsheetDataHost extends DataEntryCallbacks {

    /**
     * Indicates if the data host is editable.
     *
     * @return <b>true</b> if the data host is editable, otherwise, <b>false</b>.
     */
    boolean isEditable();

    /**
     * Indicates if there are unsaved changes to the view.
     *
     * @return <b>true</b> if there are unsaved changes, otherwise, <b>false</b>.
     */
    boolean hasUnsavedChanges();

    /**
     * Checks if a particular column is valid for editing.
     *
     * @param columnId      the specific column to be checked.
     * @return              <b>true</b> if the column is valid, otherwise, <b>false</b>.
     */
    boolean isColumnValid(String columnId);

    /**
     * Retrieves the mode used to display the flowsheets data host's contents.
     *
     * @return the display mode: flowsheets contents, list of rows, or a group of rows.
     */
    FlowsheetViewMode getViewMode();

    /**
     * Clears the selected column.
     */
    void clearSelection();

    /**
     * Indicates if a save is in progress.
     *
     * @return <b>true</b> if a save is in progress, otherwise, <b>false</b>.
     */
    boolean isSaving();

    /**
     * Retrieves the key of the current column, the one setCurrentColumnKey sets.
     *
     * @return the column key.
     */
    String getCurrentColumnKey();

    /**
     * Selects the column.
     *
     * @param column     the column to be selected.
     */
    void setColumn(ColumnEntity column);

    /**
     * Retrieves the selected column.
     *
     * @return the selected column.
     */
    ColumnEntity getColumn();

    /**
     * Sets the key of the current column, which getCurrentColumnKey returns.
     *
     * @param columnKey     the column key.
     */
    void setCurrentColumnKey(String columnKey);
}
