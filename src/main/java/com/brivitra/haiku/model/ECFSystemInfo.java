/*
 * Describes the operating system as a name, a version and a numeric platform ID in a mutable,
 * serializable value object. The default constructor reads the name and version from
 * AppEnvironment and always sets the platform ID to PlatformIDAndroid, which is 2.
 */
package com.brivitra.haiku.model;

import com.brivitra.communication.contract.DataContract;

import app.core.environment.AppEnvironment;

import java.io.Serializable;

@DataContract(name = "Epic.Mobile.Core.Authentication.SystemInfo")
public final class ECFSystemInfo implements Serializable
{
    public ECFSystemInfo()
    {
        // Calls AppEnvironment.getOperatingSystem() twice, once for each property, instead of
        // reading it once into a local.
        this(AppEnvironment.getOperatingSystem().getName(), AppEnvironment.getOperatingSystem().getVersion(), ECFSystemInfo.PlatformIDAndroid);
    }

    @SuppressWarnings("unused")
    public String getName()
    {
        return _name;
    }

    @SuppressWarnings("unused")
    public int getPlatformID()
    {
        return _platformID;
    }

    @SuppressWarnings("unused")
    public String getVersion()
    {
        return _version;
    }

    public void setName(String value)
    {
        _name = value;
    }

    public void setPlatformID(int platformID)
    {
        _platformID = platformID;
    }

    public void setVersion(String value)
    {
        _version = value;
    }

    public ECFSystemInfo(String name, String version, int platformID)
    {
        _name = name;
        _version = version;
        _platformID = platformID;
    }

    /**
     * The only platform code defined here. setPlatformID and the three-argument constructor accept
     * any int without checking it against this constant.
     */
    public static final int PlatformIDAndroid = 2;
    private String  _name;
    private String  _version;
    private int     _platformID;
}
