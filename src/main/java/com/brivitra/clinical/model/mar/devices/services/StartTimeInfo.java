/*
 * A start time the pump setup offers for a channel: the time, its text, the dose and rate then
 * and whether the pump reported it. Ordered by time.
 */
package com.brivitra.clinical.model.mar.devices.services;

import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.Rate;

import java.io.Serializable;
import java.util.Date;

public class StartTimeInfo implements Serializable, Comparable<StartTimeInfo> {
    private Date _startTime;
    private String _displayText;
    private Dose _doseMeasurable;
    private Rate _rateMeasurable;
    private boolean _fromPump;

    public Date getStartTime() {
        return _startTime;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public Dose getDoseMeasurable() {
        return _doseMeasurable;
    }

    public Rate getRateMeasurable() {
        return _rateMeasurable;
    }

    public boolean getFromPump() {
        return _fromPump;
    }

    @Override
    public int compareTo(StartTimeInfo other) {
        if (_startTime == null || other._startTime == null) {
            return _startTime == null ? (other._startTime == null ? 0 : -1) : 1;
        }
        return _startTime.compareTo(other._startTime);
    }
}
