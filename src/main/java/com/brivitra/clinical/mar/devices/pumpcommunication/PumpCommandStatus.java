/*
 * Lists pump command outcomes, each paired with a fixed integer that getValue returns boxed as an
 * Integer, so Success gives 1.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import com.brivitra.util.ValueHolder;

public enum PumpCommandStatus implements ValueHolder<Integer> {
    Fail(0),
    Success(1),

    //The connection to the pump was interrupted/failed to establish
    ConnectionLost(2);

    private int _value;

    PumpCommandStatus(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
