/*
 * A device associated with the patient for a time window: its id, and the window's start and stop
 * (no stop while it is still associated).
 */
package com.brivitra.clinical.model.flowsheets.datavalidate;

import java.io.Serializable;
import java.util.Date;

public class Association implements Serializable {
    private String _intDevID;
    private String _deviceName;
    private Date _startDate;
    private Date _stopDate;

    public String getIntDevID() {
        return _intDevID;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getStopDate() {
        return _stopDate;
    }

    /** The device's name, as the association spinner and label show it. */
    @Override
    public String toString() {
        return _deviceName;
    }
}
