/*
 * Three ways to read scanned input (as a lot, as a serial, or by asking the user), each carrying a
 * fixed Integer code from 1 to 3 that getValue returns.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.util.ValueHolder;

/**
 * Describes how to interpret input: as a lot number, as a serial number, or by asking the user.
 */
public enum ScanInterpretation implements ValueHolder<Integer>
{
    /**
     * Treat input as a lot number.
     */
    InterpretAsLot(1),
    /**
     * Treat input as a serial number.
     */
    InterpretAsSerial(2),
    /**
     * Ask the user to select how the input is interpreted.
     */
    AskUserToSelect(3);

    private ScanInterpretation(Integer value)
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
