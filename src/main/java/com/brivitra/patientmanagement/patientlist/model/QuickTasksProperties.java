/*
 * The quick-task details of one patient-list patient: the task instances in the list's time
 * window and when the next one is due. PLPatient reads the due time to answer getTimeNextDue.
 */
package com.brivitra.patientmanagement.patientlist.model;

import com.brivitra.communication.serialization.SerializedType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@SerializedType(name = "Epic.Mobile.PatientManager.PLPatientQuickTasksProperties")
public final class QuickTasksProperties implements Serializable {

    private ArrayList<QuickTasksInstanceProperties> _taskInstances;
    private Date _timeNextDue;

    public ArrayList<QuickTasksInstanceProperties> getTaskInstances() { return _taskInstances; }

    public Date getTimeNextDue() { return _timeNextDue; }
}
