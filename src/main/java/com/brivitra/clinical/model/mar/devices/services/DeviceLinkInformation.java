/*
 * A pump's association with an infusion order: the pump (ID, name and display name), the order,
 * the association's start and end, and whether it is on the primary channel.
 */
package com.brivitra.clinical.model.mar.devices.services;

import java.io.Serializable;
import java.util.Date;

public class DeviceLinkInformation implements Serializable {
    private String _deviceID;
    private String _deviceName;
    private String _deviceDisplayName;
    private String _orderID;
    private Date _startTime;
    private Date _endTime;
    private boolean _isPrimary;

    public String getDeviceID() {
        return _deviceID;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public String getDeviceDisplayName() {
        return _deviceDisplayName;
    }

    public String getOrderID() {
        return _orderID;
    }

    public Date getStartTime() {
        return _startTime;
    }

    public Date getEndTime() {
        return _endTime;
    }

    public boolean isPrimary() {
        return _isPrimary;
    }
}
