/*
 * Receives the full list of selected values each time the selection changes.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import java.util.List;

public interface SelectionListener {
    void onSelectionChanged(List<String> selectedValues);
}
