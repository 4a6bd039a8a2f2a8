/*
 * What the server told the client about itself at login: its version, the capabilities it
 * supports, whether it is a read-only system and whether user actions are logged.
 */
package com.brivitra.communication;

import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.util.Capability;
import com.brivitra.util.CapabilityProvider;
import com.brivitra.util.VersionUtils;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

public class ServerInfo implements CapabilityProvider, Serializable {
    private String version;
    private Set<HaikuCapability> capabilities = EnumSet.noneOf(HaikuCapability.class);
    private boolean readOnly;
    private boolean isUserLoggingEnabled;

    public String getVersion() {
        return version;
    }

    /** "8.4.1" is at least "8.4"; a server without a version is at least none. */
    public boolean versionIsAtLeast(String minimum) {
        return VersionUtils.compareVersions(version, minimum) <= 0;
    }

    @Override
    public boolean hasCapability(Capability capability) {
        return capabilities != null && capabilities.contains(capability);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean getIsUserLoggingEnabled() {
        return isUserLoggingEnabled;
    }
}
