/*
 * Two rules for authorized versus unauthorized items. Unlike the sibling enums, the codes start at
 * 0, so PrioritizeAuthorized maps to 0 and ExcludeUnauthorized to 1.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.util.ValueHolder;

/**
 * Provides options for handling authorized and unauthorized items.
 */
public enum AuthorizationPriority implements ValueHolder<Integer>
{
    /**
     * Prioritize authorized items.
     */
    PrioritizeAuthorized(0),
    /**
     * Exclude unauthorized items.
     */
    ExcludeUnauthorized(1);

    private AuthorizationPriority(Integer value)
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
