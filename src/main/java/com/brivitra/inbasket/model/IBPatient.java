/*
 * Holds the patient details sent with an In Basket message, and converts between this form and the
 * app's Patient type. The transport fills it through its setters. The static toPatient builds a
 * Patient from it, and the three-argument constructor builds it from a Patient plus an encounter.
 * The displayed name prefers the display name and falls back to the patient name, and toPatient
 * uses that same rule.
 */
package com.brivitra.inbasket.model;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientFormatter;

import java.io.Serializable;

//Contains details of the patient for the message
@TransportClass(name = "Epic.Mobile.InBasket.Patient")
public final class IBPatient implements Serializable {
    /**
     * The demographics, MTZ warning and tooltip fields are only reachable through setters; neither
     * conversion with Patient reads or writes them.
     */
    private String _age;
    private String _patientID;
    private String _patientName;
    private String _demographics;
    private String _MTZWarning;
    private String _tooltipTitle;
    private String _tooltipDetails;
    private String _patientLegalName;
    private boolean _isDeceased;
    /**
     * Default Constructor
     * For Serialization
     * */
    public IBPatient() {

    }

    public String getAge() {
        return _age;
    }

    public String getDemographics() {
        return _demographics;
    }
    
    /**
     * TextUtils.isEmpty treats null and "" alike, so a display name of "" or null falls back to
     * _patientName. Example: display "" and name "Doe" gives "Doe".
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(_displayName) ? _displayName : _patientName; 
    }
    
    public String getEncounter() {
    	return _encounter;
    }

    public String getGenderAbbv() {
        return _genderAbbv;
    }

    public String getGenderTitle() {
        return _genderTitle;
    }

    public boolean getIsDeceased() {
        return _isDeceased;
    }

    public String getMTZWarning() {
        return _MTZWarning;
    }

    public String getPatientID() {
        return _patientID;
    }

    public String getPatientLegalName() {
        return _patientLegalName;
    }

    public String getPatientName() {
        return _patientName;
    }

    public String getSex() {
        return _sex;
    }

    public String getSexCat() {
        return _sexCat;
    }

    public String getTooltipDetails() {
        return _tooltipDetails;
    }

    public String getTooltipTitle() {
        return _tooltipTitle;
    }

    public void setAge(String _age) {
        this._age = _age;
    }

    public void setDemographics(String demographics) {
        this._demographics = demographics;
    }
    
    public void setDisplayName(String displayName) {
    	_displayName = displayName;
    }
    
    public void setEncounter(String encounter) {
    	_encounter = encounter;
    }

    public void setGenderAbbv(String _genderAbbv) {
        this._genderAbbv = _genderAbbv;
    }

    public void setGenderTitle(String _genderTitle) {
        this._genderTitle = _genderTitle;
    }

    public void setIsDeceased(boolean _isDeceased) {
        this._isDeceased = _isDeceased;
    }

    public void setMTZWarning(String _MTZWarning) {
        this._MTZWarning = _MTZWarning;
    }

    public void setPatientID(String _patientID) {
        this._patientID = _patientID;
    }

    public void setPatientLegalName(String _patientLegalName) {
        this._patientLegalName = _patientLegalName;
    }

    public void setPatientName(String _patientName) {
        this._patientName = _patientName;
    }

    public void setSex(String _sex) {
        this._sex = _sex;
    }

    public void setSexCat(String _sexCat) {
        this._sexCat = _sexCat;
    }

    public void setTooltipDetails(String _tooltipDetails) {
        this._tooltipDetails = _tooltipDetails;
    }

    public void setTooltipTitle(String _tooltipTitle) {
        this._tooltipTitle = _tooltipTitle;
    }

    /**
     * Also part of the serialized state, though declared after the methods; the constructor from
     * Patient fills all of them except _displayName.
     */
    private String _genderTitle;
    private String _genderAbbv;
    private String _sex;
    private String _sexCat;
    private String _displayName;
    private String _encounter;

    /**
     * Passes getDisplayName, not the raw patient name, so an explicit display name wins. The
     * argument must be non-null, since its getters are called directly.
     */
    @TransportField(local = true)
    public static Patient toPatient(IBPatient patient) {
        return new Patient(patient.getAge(),
                patient.getPatientID(),
                patient.getEncounter(),
                patient.getDisplayName(),
                patient.getPatientLegalName(),
                patient.getSex(),
                patient.getSexCat(),
                patient.getGenderTitle(),
                patient.getGenderAbbv(),
                patient.getIsDeceased());
    }

    /**
     * Leaves _displayName null, so getDisplayName returns the base patient's name. Gender title
     * and abbreviation are formatted through PatientFormatter with the given context, not copied.
     * Demographics, MTZ warning and tooltips stay null.
     */
    public IBPatient(Patient basePatient, String encounter, Context resolutionContext) {
        setAge(basePatient.getAge());
        setPatientID(basePatient.getID());
        setEncounter(encounter);
        setPatientName(basePatient.getName());
        setPatientLegalName(basePatient.getLegalName());
        setSex(basePatient.getSex());
        setSexCat(basePatient.getSexCat());
        setGenderTitle(PatientFormatter.getGenderTitle(resolutionContext, basePatient));
        setGenderAbbv(PatientFormatter.getGenderAbbreviation(resolutionContext, basePatient));
        setIsDeceased(basePatient.isDeceased());
    }
}
