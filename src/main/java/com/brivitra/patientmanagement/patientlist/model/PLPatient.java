/*
 * Carries one patient row of a patient list. Setters fill it, as PatientListModel.convertPatients
 * does from legacy patients, and the SortablePatient interface reads it for sorting. Several
 * sortable getters map onto its own fields or onto the nested LabProperties and
 * QuickTasksProperties, and return fixed values when those are absent. Status icon flags arrive as
 * string pairs, and setting them also rebuilds a typed status map that getStatusValue and
 * getStatusFromType read.
 */
package com.brivitra.patientmanagement.patientlist.model;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.haiku.android.infrastructure.SortablePatient;
import com.brivitra.patientmanagement.patientlist.PatientListItemType;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SerializedType(name = "Epic.Mobile.PatientManager.PLPatient")
public final class PLPatient implements Serializable, SortablePatient {

    private Date _DOB;

    private String _attendingProviderTitle;

    private String _location;

    private String _name;

    private String _serviceUnitName;

    private LabProperties _labProperties;

    private QuickTasksProperties _qtProperties;

    private String _demographics;

    private String _DAT;

    private String _ID;

    private HashMap<String, String> _contextValues;

    private HashMap<String, String> _statusIconFlags;

    private boolean _hasPhoto;

    private boolean _isOnLeaveOfAbsence;

    private String _leaveOfAbsenceMessage;

    private boolean _fromSystemList;

    private String _tooltipTitle;

    private String _tooltipDetails;

    /**
     * Created once in the constructor and never reassigned, so it is never null; setStatus only
     * changes its contents.
     */
    private final HashMap<PatientListItemType, PatientListItemType.Status> _statusMap;

    public PLPatient() {
        _statusMap = new HashMap<PatientListItemType, PatientListItemType.Status>();
    }

    public String getAttendingProviderTitle() {
        return _attendingProviderTitle;
    }

    public HashMap<String, String> getContextValues() {return _contextValues;}

    public String getDAT() {
        return _DAT;
    }

    public Date getDOB() { return _DOB; }

    /**
     * Returns the same field as getDOB, under the name that the overridden SortablePatient method
     * uses.
     */
    @Override
    public Date getDateOfBirth() { return _DOB; }

    public String getDemographics() {
        return _demographics;
    }

    public boolean getFromSystemList() { return _fromSystemList; }

    public boolean getHasPhoto() {
        return _hasPhoto;
    }

    public String getID() {
        return _ID;
    }

    public boolean getIsOnLeaveOfAbsence() { return _isOnLeaveOfAbsence; }

    public LabProperties getLabProperties() {
        return _labProperties;
    }

    public String getLeaveOfAbsenceMessage() {
        return _leaveOfAbsenceMessage;
    }

    @Override
    public String getLocation() {
        return _location;
    }

    @Override
    public String getName() {
        return _name;
    }

    /**
     * Returns 0.0 when no lab properties are set, so such patients sort as if their draw time were
     * 0; the int literal widens to double before boxing.
     */
    @Override
    public Double getNextDrawTime() {
        return (_labProperties != null)  ? _labProperties.getNextDrawTimeAbsolute() : 0;
    }

    public QuickTasksProperties getQtProperties() {return _qtProperties;}

    /**
     * Always returns null; this type keeps no MRN field.
     */
    @Override
    public String getMrn() {
        return null;
    }

    /**
     * Returns the same field as getServiceUnitName.
     */
    @Override
    public String getServiceUnit() {
        return _serviceUnitName;
    }

    public String getServiceUnitName() { return _serviceUnitName; }

    /**
     * Returns null both when the type has no entry and when the type maps to null.
     */
    public PatientListItemType.Status getStatusFromType(PatientListItemType type) {
        if (_statusMap != null && _statusMap.containsKey(type)) {
            return _statusMap.get(type);
        } else {
            return null;
        }
    }

    public HashMap<String, String> getStatusIconFlags() {
        return _statusIconFlags;
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this patient's status.
     */
    public Map<PatientListItemType, PatientListItemType.Status> getStatusMap() {
        return _statusMap;
    }

    /**
     * Returns -1 when typeValue matches no PatientListItemType or when this patient has no status
     * for that type. Otherwise it returns the status's integer value.
     */
    @Override
    public Integer getStatusValue(int typeValue) {
        PatientListItemType type = PatientListItemType.fromValue(typeValue);
        if (type != null) {
            ValueHolder<Integer> status = getStatusFromType(type);
            if (status != null) {
                return status.getValue();
            }
        }

        return -1;
    }

    @Override
    public Date getTimeNextDue() {
        // Without quick-task properties, a new Date holding the current time is returned on each
        // call.
        if (getQtProperties() == null) {
            return new Date();
        } else {
            return getQtProperties().getTimeNextDue();
        }
    }

    public String getTooltipDetails() { return _tooltipDetails; }

    public String getTooltipTitle() { return _tooltipTitle; }

    public boolean hasStatus() {
        return !_statusMap.isEmpty();
    }

    public void setAttendingProviderTitle(String attendingProviderTitle) { this._attendingProviderTitle = attendingProviderTitle; }

    public void setContextValues(HashMap<String, String> contextValues) { this._contextValues = contextValues; }

    public void setDAT(String DAT) { this._DAT = DAT; }

    public void setDOB(Date DOB) { this._DOB = DOB; }

    public void setDemographics(String demographics) { this._demographics = demographics; }

    public void setFromSystemList(boolean fromSystemList) { this._fromSystemList = fromSystemList; }

    public void setHasPhoto(boolean hasPhoto) { this._hasPhoto = hasPhoto; }

    public void setID(String ID) { this._ID = ID; }

    public void setIsOnLeaveOfAbsence(boolean isOnLeaveOfAbsence) { this._isOnLeaveOfAbsence = isOnLeaveOfAbsence; }

    public void setLabProperties(LabProperties labProperties) {this._labProperties = labProperties; }

    public void setLeaveOfAbsenceMessage(String leaveOfAbsenceMessage) { this._leaveOfAbsenceMessage = leaveOfAbsenceMessage; }

    public void setLocation(String location) { this._location = location; }

    public void setName(String name) {_name = name; }

    public void setQtProperties(QuickTasksProperties qtProperties) { this._qtProperties = qtProperties; }

    public void setServiceUnitName(String serviceUnitName) { this._serviceUnitName = serviceUnitName; }

    /**
     * Clears the map first, so a null argument leaves it empty instead of keeping old entries;
     * otherwise the map ends up holding a copy of the given entries.
     */
    public void setStatus(HashMap<PatientListItemType, PatientListItemType.Status> mappings) {
        _statusMap.clear();

        if(mappings == null) {
            return;
        }

        _statusMap.putAll(mappings);
    }

    /**
     * The argument must be non-null, and every key and value must be a decimal integer, or
     * Integer.valueOf throws NumberFormatException after the raw map is already stored. For
     * example {"3":"1"} becomes {3:1}, which PatientListItemType.statusMapFromIntegerMap converts
     * before setStatus replaces the typed map.
     */
    public void setStatusIconFlags(HashMap<String, String> statusIconFlags) {
        this._statusIconFlags = statusIconFlags;
        HashMap<Integer, Integer> result = new HashMap<>();
        for (String key: this._statusIconFlags.keySet()) {
            result.put(Integer.valueOf(key), Integer.valueOf(this._statusIconFlags.get(key)));
        }
        setStatus(PatientListItemType.statusMapFromIntegerMap(result));
    }

    public void setTooltipDetails(String tooltipDetails) { this._tooltipDetails = tooltipDetails; }

    public void setTooltipTitle(String tooltipTitle) { this._tooltipTitle = tooltipTitle; }


}
