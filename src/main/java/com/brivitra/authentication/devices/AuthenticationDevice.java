/*
 * One authentication device offered to a workflow step: its type and the server's device ID.
 */
package com.brivitra.authentication.devices;

import java.io.Serializable;

public class AuthenticationDevice implements Serializable {
    private AuthenticationDeviceType deviceType;
    private String deviceID;

    public AuthenticationDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(AuthenticationDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
