/*
 * Copies the running application's description into a mutable, serializable value object tagged
 * with a data contract name. The no-argument constructor fetches the current ApplicationInfo from
 * AppEnvironment and hands it to the copying constructor. That constructor reads each property
 * once, so later changes in the environment do not show up in an existing instance. After
 * construction, any field can be overwritten through its setter, and the getters return the stored
 * values unchanged.
 */
package com.brivitra.haiku.model;

import com.brivitra.communication.contract.DataContract;

import app.core.environment.ApplicationInfo;
import app.core.environment.AppEnvironment;

import java.io.Serializable;

@DataContract(name = "Epic.Mobile.Core.Authentication.ApplicationInfo")
public final class ECFApplicationInfo implements Serializable
{
    /**
     * Reads the environment only at construction time. If AppEnvironment.getApplicationInfo()
     * returned null, the delegated constructor would throw a NullPointerException on its first
     * getter call.
     */
    public ECFApplicationInfo()
    {
        this(AppEnvironment.getApplicationInfo());
    }

    /**
     * Copies every property from applicationInfo in one pass. The argument must be non-null, and
     * no reference to it is kept once the constructor returns.
     */
    public ECFApplicationInfo(ApplicationInfo applicationInfo)
    {
        _name = applicationInfo.getName();
        // the numeric identifier is sent as a string
        _identifier = Integer.toString(applicationInfo.getId());
        _version = applicationInfo.getVersion();
        // Both build flags are stored exactly as reported. Nothing here ties them to each other,
        // so an instance can be marked prerelease and debug at once.
        _prereleaseBuild = applicationInfo.isPrereleaseBuild();
        _debugBuild = applicationInfo.isDebugBuild();
        _URLScheme = applicationInfo.getUrlScheme();
        _notificationsManaged = applicationInfo.isNotificationsManaged();
    }
    public boolean getDebugBuild() { return _debugBuild; }
    @SuppressWarnings("unused")
    public String getIdentifier() { return _identifier; }
    @SuppressWarnings({"unused"})
    public String getName() { return _name; }
    @SuppressWarnings({"unused"})
    public boolean getNotificationsManaged() { return _notificationsManaged; }
    @SuppressWarnings({"unused"})
    public boolean getPrereleaseBuild() { return _prereleaseBuild; }
    @SuppressWarnings({"unused"})
    public String getURLScheme() { return _URLScheme; }
    @SuppressWarnings({"unused"})
    public String getVersion() { return _version; }
    @SuppressWarnings({"unused"})
    public void setDebugBuild(boolean value) { _debugBuild = value; }
    @SuppressWarnings({"unused"})
    public void setIdentifier(String value) { _identifier = value; }
    @SuppressWarnings({"unused"})
    public void setName(String value) { _name = value; }
    @SuppressWarnings({"unused"})
    public void setNotificationsManaged(boolean value) { _notificationsManaged = value; }
    @SuppressWarnings({"unused"})
    public void setPrereleaseBuild(boolean value) { _prereleaseBuild = value; }
    @SuppressWarnings({"unused"})
    public void setURLScheme(String value) { _URLScheme = value; }
    @SuppressWarnings({"unused"})
    public void setVersion(String value) { _version = value; }
    private String  _name;
    /**
     * Holds the decimal text of the numeric id; for example, id 42 is stored as "42".
     * setIdentifier may later replace it with any string, including one that is not a number.
     */
    private String  _identifier;
    private String  _version;
    private boolean _prereleaseBuild;
    private boolean _debugBuild;
    private String  _URLScheme;
    private boolean _notificationsManaged;
}
