/*
 * Lists the special device categories, each with an integer value, a localized display name and a
 * Record form used in the device type list. fromId maps such a record's ID back to its constant.
 */
package com.brivitra.clinical.devicefinding.command;

import android.content.Context;

import com.brivitra.clinical.devicefinding.StringResources;
import com.brivitra.core.Record;
import com.brivitra.util.ValueHolder;

public enum DeviceSpecialType implements ValueHolder<Integer>
{
    RegularDevices(0), InfusionPumps(1), Cameras(2), PCAPumps(3);

    DeviceSpecialType(Integer value)
    {
        this._value = value;
    }

    public String getDisplayName(Context c)
    {
        switch (this)
        {
            case RegularDevices:
                return c.getString(StringResources.regularDevices);
            case InfusionPumps:
                return c.getString(StringResources.infusionPumps);
            case Cameras:
                return c.getString(StringResources.cameras);
            case PCAPumps:
                return c.getString(StringResources.pcaPumps);
            default:
                return "";
        }
    }

    @Override
    public Integer getValue()
    {
        return _value;
    }

    private final Integer _value;

    /**
     * Matches on the decimal string of the value, so "2" gives Cameras while "02", " 2", null or
     * any unknown ID gives null.
     */
    public static DeviceSpecialType fromId(String id)
    {
        for (DeviceSpecialType type : DeviceSpecialType.values())
        {
            if (Integer.toString(type.getValue()).equals(id))
            {
                return type;
            }
        }
        return null;
    }

    public Record getRecord(Context c)
    {
        // The record type is SpecialType rather than FDV, so FavoritesManager never adds such a
        // record and never reports it as a favorite. PCAPumps yields ID "3", which fromId maps
        // back to PCAPumps.
        return new Record("SpecialType", Integer.toString(getValue()), getDisplayName(c));
    }
}
