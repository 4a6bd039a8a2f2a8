/*
 * Two ways of prompting the user, each tied to a fixed Integer code (1 and 2) that getValue
 * returns so it can be sent or compared as a number.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.util.ValueHolder;

/**
 * Provides options for how the user is prompted to enter information.
 */
public enum PromptMode implements ValueHolder<Integer>
{
    /**
     * Prompt the user for the data type.
     */
    PromptUserForDataType(1),
    /**
     * Prompt the user to enter the value manually.
     */
    PromptUserToManuallyEnter(2);

    private PromptMode(Integer value)
    {
        _value = value;
    }

    /**
     * Gets the constant.
     */
    @Override
    public Integer getValue()
    {
        return _value;
    }

    private final Integer _value;
}
