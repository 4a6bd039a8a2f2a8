/*
 * Data entry laid out with the numeric layout, holding its value as a string in the base class
 * plus an optional count. The count is set only by the second constructor and is null otherwise;
 * all value and listener behaviour comes from DataEntry.
 */
package com.brivitra.clinical.mar.dataentry;

import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.model.DataRequirement;

public class NumericDataEntry extends DataEntry {

    private Integer count;

    public int getKind() {
        return MarLayouts.data_entry_numeric;
    }

    public Integer getCount() {
        return count;
    }

    public NumericDataEntry(String id,
                            String title,
                            String value,
                            DataRequirement dataRequirement,
                            DataEntryListener listener) {

        super(id, title, value, dataRequirement, listener);
    }

    public NumericDataEntry(String id,
                            String title,
                            String value,
                            DataRequirement dataRequirement,
                            Integer count,
                            DataEntryListener listener) {

        super(id, title, value, dataRequirement, listener);
        this.count = count;
    }
}
