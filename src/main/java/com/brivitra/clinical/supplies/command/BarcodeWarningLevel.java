/*
 * Three warning policies, each holding a fixed Integer code that getValue returns: 1 warns unless
 * barcoding, 2 never warns, 3 always warns.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.util.ValueHolder;

/**
 * Indicates when the user is warned.
 */
public enum BarcodeWarningLevel implements ValueHolder<Integer>
{
    /**
     * Warn, except when barcoding.
     */
    WarnExceptWhenBarcoding(1),
    /**
     * Don't warn for any situation.
     */
    DontWarn(2),
    /**
     * Always warn.
     */
    AlwaysWarn(3);

    private BarcodeWarningLevel(Integer value)
    {
        _value = value;
    }

    @Override
    public Integer getValue()
    {
        return _value;
    }

    private final Integer _value;
}
