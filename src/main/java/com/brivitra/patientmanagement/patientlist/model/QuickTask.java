/*
 * One quick task a patient list can be filtered on: its id, its display name and the flowsheet
 * template documented when a patient is opened for it. Filled by the server's reply.
 */
package com.brivitra.patientmanagement.patientlist.model;

import com.brivitra.communication.serialization.SerializedType;

import java.io.Serializable;

@SerializedType(name = "Epic.Mobile.PatientManager.QuickTask")
public final class QuickTask implements Serializable {

    private String _ID;
    private String _name;
    private String _flowsheetTemplate;

    public String getID() { return _ID; }

    public String getName() { return _name; }

    public String getFlowsheetTemplate() { return _flowsheetTemplate; }
}
