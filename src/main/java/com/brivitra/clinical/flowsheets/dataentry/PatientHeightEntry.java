/*
 * Reuses height data entry unchanged, except that it reports ValueType.PatientHeight and turns row
 * info on.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

/**
 * This class handles height values reported by the patient.
 */
public class PatientHeightEntry extends HeightDataEntry {

    /**
     * Passes every argument straight to HeightDataEntry in the same order.
     */
    public PatientHeightEntry(EntryCallback callback, RowEntity row, ItemEntity item, UnitFormat unitFormat, ItemEntity currentItem, int newValue, DateFormatter formatter, HaikuActivity parent, boolean canChange,
                              UnitFormat systemUnit) {
        super(callback, row, item, unitFormat, currentItem, newValue, formatter, parent, canChange, systemUnit);
    }

    @Override
    public ValueType getValueType() {
        return ValueType.PatientHeight;
    }

    @Override
    protected boolean isRowInfoEnabled()
    {
        // Always true here, so row info is enabled for patient-reported heights whatever the base
        // class returns.
        return true;
    }
}
