/*
 * Numeric progress of pump selection, compared by value: 2 or more means a pump was chosen, and
 * SkippedAfterPumpSelection is derived as 1 + 2 = 3.
 */
package com.brivitra.clinical.mar.devices;

import com.brivitra.util.ValueHolder;

public enum PumpStep implements ValueHolder<Integer> {

    /** No device chosen */
    NotStarted(0),

    /* Skipped before a pump was selected */
    SkippedBeforePumpSelection(1),

    /* Pump has been selected */
    PumpSelected(2),

    /* Pump was selected and then skipped */
    SkippedAfterPumpSelection(SkippedBeforePumpSelection.value + 2);

    private final int value;
    PumpStep(int value){
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }


}
