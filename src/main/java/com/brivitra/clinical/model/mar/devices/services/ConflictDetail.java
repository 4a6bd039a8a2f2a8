/*
 * The association a proposed pump association conflicts with: the conflict's kind, the other
 * order, patient (name, unit, room, bed) or pump, and that association's start and end.
 */
package com.brivitra.clinical.model.mar.devices.services;

import java.io.Serializable;
import java.util.Date;

public class ConflictDetail implements Serializable {
    private ConflictType _conflictType;
    private String _orderName;
    private String _patientName;
    private String _patientUnit;
    private String _patientRoom;
    private String _patientBed;
    private String _pumpName;
    private Date _associationTime;
    private Date _disassociationTime;

    public ConflictType getConflictType() {
        return _conflictType;
    }

    public String getOrderName() {
        return _orderName;
    }

    public String getPatientName() {
        return _patientName;
    }

    public String getPatientUnit() {
        return _patientUnit;
    }

    public String getPatientRoom() {
        return _patientRoom;
    }

    public String getPatientBed() {
        return _patientBed;
    }

    public String getPumpName() {
        return _pumpName;
    }

    public Date getAssociationTime() {
        return _associationTime;
    }

    public Date getDisassociationTime() {
        return _disassociationTime;
    }
}
