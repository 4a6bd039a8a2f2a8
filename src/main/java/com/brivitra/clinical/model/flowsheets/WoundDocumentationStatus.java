/*
 * Whether wound documentation is on for the flowsheets, as the settings send its number;
 * fromValue gives null for a number it does not know.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum WoundDocumentationStatus implements ValueHolder<Integer> {
    Disabled(0),
    Enabled(1);

    private final int _value;

    WoundDocumentationStatus(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static WoundDocumentationStatus fromValue(int value) {
        return EnumUtils.findByValue(WoundDocumentationStatus.class, value);
    }

    /** The model's status of the settings entity's status. */
    public static WoundDocumentationStatus fromValue(com.brivitra.haiku.resources.flowsheets.WoundDocumentationStatus status) {
        return fromValue(status.getValue());
    }
}
