/*
 * One user's availability as the chat services send it and as AvailabilityManager keeps it: the
 * status, the time window it holds for, the user's status message and the event type.
 */
package com.brivitra.haiku.android.availability.command;

import java.io.Serializable;
import java.util.Date;

public class AvailabilityInfo implements Serializable {
    private AvailabilityStatus _availabilityStatus;
    private Date _startTime;
    private Date _endTime;
    private String _statusMessage;
    protected String _eventType;

    public AvailabilityStatus getAvailabilityStatus() {
        return _availabilityStatus;
    }

    public void setAvailabilityStatus(AvailabilityStatus availabilityStatus) {
        _availabilityStatus = availabilityStatus;
    }

    public Date getStartTime() {
        return _startTime;
    }

    public void setStartTime(Date startTime) {
        _startTime = startTime;
    }

    public Date getEndTime() {
        return _endTime;
    }

    public void setEndTime(Date endTime) {
        _endTime = endTime;
    }

    public String getStatusMessage() {
        return _statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        _statusMessage = statusMessage;
    }

    public String getEventType() {
        return _eventType;
    }
}
