/*
 * Identifies a patient by ID and DAT, plus the time the patient was last loaded. equals compares
 * all three fields, so the same patient loaded at two different times is not equal.
 */
package com.brivitra.clinical.brain.model;

import android.text.TextUtils;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.Date;

/**
 * Instances of this class represent patients
 *
 */
@TransportClass(name = "Epic.Mobile.Brain.Model.Patient")
public final class Patient implements Serializable{
    
    private String _patientID;
    private String _patientDAT;
    /**
     * Neither constructor sets this field, so it stays null until setLastLoadedTime is called.
     */
    private Date _lastLoadedTime;
    
    /**
     * Empty c'tor
     */
    public Patient(){
        
    }
    
     /**
     * Parametrized c'tor
     * @param patientID The ID of this <Patient>
     * @param patientDAT The DAT of this <Patient>
     */
    public Patient(String patientID,String patientDAT){
         // Arguments arrive with the ID first; the order of the assignments has no effect.
         this._patientDAT=patientDAT;
         this._patientID=patientID;
    }
    /**
     * Gets the _DAT attribute
     * @return Returns the current _DAT of the patient
     */    
    public String getPatientDAT(){
        return _patientDAT;
    }
    
    /**
     * Gets the _ID attribute
     * @return Returns the current _ID of the patient
     */    
    public String getPatientID(){
        return _patientID;
    }
    
    /**
     * Sets the _DAT attribute
     * @param patientDAT The new patient DAT
     */
    public void setPatientDAT(String patientDAT){
        this._patientDAT=patientDAT;
    }
     
    /**
     * Sets the _ID attribute
     * @param patientID The new patient ID
     */
    public void setPatientID(String patientID){
        this._patientID=patientID;
    }
    
    /**
     * Overriding equals
     * @return True if both patients have the same DAT, ID and last loaded time
     */
    @Override
    public boolean equals(Object other){
        if (this == other)
            return true;
        // Starts false, so null and objects of other types fall through as unequal.
        boolean retValue = false;
        // Requires the exact Patient class and rejects null.
        if (other != null && Patient.class == other.getClass()){
            Patient patient = (Patient)other;
            retValue = true;
            // TextUtils.equals treats two nulls as equal, and the load-time check follows the same
            // null-safe rule. For example, two patients with the same ID and DAT, one of them with
            // a null load time, compare unequal.
            if (!(TextUtils.equals(this.getPatientDAT(), patient.getPatientDAT()) && TextUtils.equals(this.getPatientID(), patient.getPatientID()) && (this.getLastLoadedTime() == null ? patient.getLastLoadedTime() == null : this.getLastLoadedTime().equals(patient.getLastLoadedTime()))))
                retValue = false;
        }
        return retValue;
    }
    
    /**
     * Overriding hashCode to stay consistent with equals
     * @return A hash code built from the DAT, ID and last loaded time
     */
    @Override
    public int hashCode(){
        int result = _patientID == null ? 0 : _patientID.hashCode();
        result = 31 * result + (_patientDAT == null ? 0 : _patientDAT.hashCode());
        result = 31 * result + (_lastLoadedTime == null ? 0 : _lastLoadedTime.hashCode());
        return result;
    }

    public Date getLastLoadedTime() {
        return _lastLoadedTime;
    }

    public void setLastLoadedTime(Date lastLoadedTime) {
        this._lastLoadedTime = lastLoadedTime;
    }
}
