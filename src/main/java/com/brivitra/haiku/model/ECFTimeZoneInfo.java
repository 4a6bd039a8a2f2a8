/*
 * Describes the device's time zone in a mutable, serializable value object, as a format tag, a
 * zone ID and a daylight-saving flag.
 */
package com.brivitra.haiku.model;

import com.brivitra.communication.contract.DataContract;

import app.core.environment.AppEnvironment;

import java.io.Serializable;

@DataContract(name = "Epic.Mobile.Core.TimeZoneInfo")
public final class ECFTimeZoneInfo implements Serializable
{
    public ECFTimeZoneInfo()
    {
        // Sets the format to the literal "OLSON" and takes the name from the device time zone's
        // getID(). It always reports DST support as true, whatever the zone's own rules are.
        this("OLSON", AppEnvironment.getDeviceInfo().getTimeZone().getID(), true);
    }

    @SuppressWarnings("unused")
    public String getFormat()
    {
        return _format;
    }

    @SuppressWarnings("unused")
    public String getName()
    {
        return _name;
    }

    @SuppressWarnings("unused")
    public boolean getSupportsDST()
    {
        return _supportsDST;
    }

    @SuppressWarnings("unused")
    public void setFormat(String value)
    {
        _format = value;
    }

    public void setName(String value)
    {
        _name = value;
    }

    @SuppressWarnings("unused")
    public void setSupportsDST(boolean value)
    {
        _supportsDST = value;
    }

    /**
     * Stores all three values without checks; nothing ties the format string to the form of the
     * name.
     */
    public ECFTimeZoneInfo(String format, String name, boolean supportsDST)
    {
        _format = format;
        _name = name;
        _supportsDST = supportsDST;
    }
    private String  _format;
    private String  _name;
    private boolean _supportsDST;
}
