/*
 * Whether a flowsheet load met an error the user cannot recover from; numbered like the load's
 * LoadingError.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.util.ValueHolder;

public enum ErrorType implements ValueHolder<Integer> {
    NoError(0),
    UnrecoverableError(1);

    private final int _value;

    ErrorType(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
