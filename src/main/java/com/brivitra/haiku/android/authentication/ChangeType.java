/*
 * Kinds of login change the settings screen offers, each tied to a fixed integer, with a lookup
 * from that integer back to its constant.
 */
package com.brivitra.haiku.android.authentication;

import com.brivitra.util.ValueHolder;

import java.io.Serializable;

public enum ChangeType implements ValueHolder<Integer>, Serializable
{
    User(0), Environment(1);

    private final int _value;

    ChangeType(int value)
    {
        _value = value;
    }

    public Integer getValue()
    {
        return _value;
    }

    /**
     * Linear scan over the constants; an unmatched value such as 2 returns null rather than
     * throwing.
     */
    public static ChangeType fromValue(int value)
    {
        for (ChangeType kind : ChangeType.values())
        {
            if (kind.getValue() == value)
            {
                return kind;
            }
        }

        return null;
    }
}
