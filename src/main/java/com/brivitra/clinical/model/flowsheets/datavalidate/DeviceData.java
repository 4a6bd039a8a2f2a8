/*
 * One value a device (a monitor) recorded for a flowsheet row, waiting to be validated: the row,
 * value, instant, the device, whether it is abnormal, and whether the user selected it to file.
 */
package com.brivitra.clinical.model.flowsheets.datavalidate;

import java.io.Serializable;
import java.util.Date;

public class DeviceData implements Serializable {
    private String _floID;
    private String _value;
    private Date _dateTaken;
    private String _intDevID;
    private boolean _isAbnormal;
    private boolean _selected;

    public String getFloID() {
        return _floID;
    }

    public String getValue() {
        return _value;
    }

    public Date getDateTaken() {
        return _dateTaken;
    }

    public String getIntDevID() {
        return _intDevID;
    }

    public boolean getIsAbnormal() {
        return _isAbnormal;
    }

    public boolean getSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }
}
