/*
 * One time interval of the flowsheet settings: its names, its length in seconds and whether it is
 * the default choice.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public final class TimeIntervalEntity extends Entity
{
    public String displayName;
    public String shortDisplayName;
    public int intervalSeconds;
    public boolean isDefault;

    /** The short name, as the closed interval spinner shows it. */
    @Override
    public String toString()
    {
        return shortDisplayName;
    }
}
