/*
 * Defines what a data entry screen needs from its host: registering selection listeners, reading
 * requirements and the session, getting and setting the selected values, editing rows and values
 * by column key or row tag, and checking values for validity, pending changes, completion and
 * errors.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import com.brivitra.clinical.flowsheets.ColumnVisibilityListener;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.resources.flowsheets.RowEntity;

import java.util.HashMap;
import java.util.List;

public interface DataEntryCallbacks {
    void setListener(SelectionListener listener);
    void removeListener(SelectionListener listener);

    HashMap<String, DataRequirement> getRequirements();
    FlowsheetsSession getFsSession();
    List<String> getSelectedValues();
    void setSelectedValues(List<String> values, boolean removedExistingValues);
    void refreshRows();

    boolean isValueValid(String enteredValue, final String dataEntryType);

    void setValue(String columnKey, String enteredValue);

    void addRow(ColumnVisibilityListener colVisibility, final String currentValue);
    void removeRow(RowEntity itemToRemove);
    void clearRows();
    void removeValue(String rowTag);
    boolean hasPendingChanges();

    boolean checkValues(final String dataEntryType, List<String> rows);

    boolean isCompleted();
    boolean hasErrors();
}
