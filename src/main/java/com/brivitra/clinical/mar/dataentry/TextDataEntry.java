/*
 * Entry built on NumericDataEntry with no listener, so its value and comment changes notify
 * nobody. isReadOnly always reports false, while hasReadOnlyState still reports whether the state
 * is ReadOnly.
 */
package com.brivitra.clinical.mar.dataentry;

import com.brivitra.clinical.model.DataRequirement;

import kotlin.jvm.internal.Intrinsics;

public final class TextDataEntry extends NumericDataEntry {

    public TextDataEntry(String id, String title, String value, DataRequirement dataRequirement) {
        super(id, title, value, dataRequirement, null);
    }

    public final boolean hasReadOnlyState() {
        return Intrinsics.areEqual(getState(), DataEntry.DataEntryState.ReadOnlyState.INSTANCE);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
