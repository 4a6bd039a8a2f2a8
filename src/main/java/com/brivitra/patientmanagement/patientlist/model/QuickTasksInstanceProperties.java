/*
 * One scheduled instance of a quick task for a patient: when it is scheduled, the window around
 * that time in which it may be documented, and whether it is already done.
 */
package com.brivitra.patientmanagement.patientlist.model;

import com.brivitra.communication.serialization.SerializedType;

import java.io.Serializable;
import java.util.Date;

@SerializedType(name = "Epic.Mobile.PatientManager.PLPatientQuickTasksInstanceProperties")
public final class QuickTasksInstanceProperties implements Serializable {

    private Date _scheduledInstant;
    private Date _lookbackInstant;
    private Date _lookaheadInstant;
    private Boolean _isCompleted;

    public Date getScheduledInstant() { return _scheduledInstant; }

    public Date getLookbackInstant() { return _lookbackInstant; }

    public Date getLookaheadInstant() { return _lookaheadInstant; }

    public Boolean getIsCompleted() { return _isCompleted; }
}
