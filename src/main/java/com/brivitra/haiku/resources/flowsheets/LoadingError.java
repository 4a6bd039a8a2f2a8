/*
 * What kept a flowsheet load from giving a usable template; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum LoadingError implements ValueHolder<Integer> {
    NoError(0),
    TemplateTooLong(1),
    TemplateWithNoRows(2);

    private final int _value;

    LoadingError(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static LoadingError fromValue(int value) {
        return EnumUtils.findByValue(LoadingError.class, value);
    }
}
