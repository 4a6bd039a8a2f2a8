/*
 * One time interval a column can be added at, in the app's model: its names, its length in
 * seconds and whether it is the default; converts from and to the settings entity.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;

import java.io.Serializable;

public class TimeInterval implements Serializable
{
    private String _displayName;
    private String _shortDisplayName;
    private int _intervalSeconds;
    private boolean _isDefault;

    public static TimeInterval fromEntity(TimeIntervalEntity entity)
    {
        TimeInterval result = new TimeInterval();
        result._displayName = entity.displayName;
        result._shortDisplayName = entity.shortDisplayName;
        result._intervalSeconds = entity.intervalSeconds;
        result._isDefault = entity.isDefault;
        return result;
    }

    public TimeIntervalEntity convertToEntity()
    {
        TimeIntervalEntity entity = new TimeIntervalEntity();
        entity.displayName = _displayName;
        entity.shortDisplayName = _shortDisplayName;
        entity.intervalSeconds = _intervalSeconds;
        entity.isDefault = _isDefault;
        return entity;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    public String getShortDisplayName()
    {
        return _shortDisplayName;
    }

    public int getIntervalSeconds()
    {
        return _intervalSeconds;
    }

    public boolean isDefault()
    {
        return _isDefault;
    }
}
