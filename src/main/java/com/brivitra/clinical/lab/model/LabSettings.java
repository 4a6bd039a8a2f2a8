/*
 * Holds the lab workflow configuration: the lab user, on/off flags, several category lists of
 * codes and titles, three string-to-string maps, scan settings and the labels available for
 * printing. Title lookups for draw types, priorities, specimen sources and tube types all go
 * through one private helper that turns a code into its category title. Date and time formatting
 * reads the _is24 flag and caches a time formatter that setIs24 discards. The constructor creates
 * the maps and the label list so the null-clearing setters always have an object to clear.
 */
package com.brivitra.clinical.lab.model;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;
import com.brivitra.rover.printerselection.LabRecord;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
* A collection of properties that define workflow rules and configuration data for lab orders
*/
@TransportType(transportName="LabSettings")
public final class LabSettings implements Serializable {

    private LabUser _labUser;
    private boolean _labEnabled;
    private int _defaultSpecimenLabel;
    private CategoryList _tubeTypes;
    private CategoryList _drawTypes;
    private CategoryList _cancelReasons;
    private CategoryList _specSources;
    private CategoryList _priorities;
    private CategoryList _redrawReasons;
    private CategoryList _deferDrawReasons;
    private CategoryList _scanOverrideReasons;
    private CategoryList _specimenScanOverrideReasons;
    private CategoryList _labelContexts;
    private HashMap<String, String> _departmentOverrideMap;
    private HashMap<String, String> _priorityIconMap;
    private HashMap<String, String> _tubeTypeIconMap;
    private boolean _is24;
    /**
     * Built lazily by getFormattedTime and reset to null by setIs24, so the instance in use always
     * matches the current _is24 value.
     */
    private transient DateFormat _timeFormatter;
    private boolean _patientScanAtEnd;
    private String _patientScanInstructions;
    private boolean _loaded;
    private ArrayList<LabRecord> _availableLabels;
    /**
     * Looks up the code in the given list and returns that category's title. An empty or null
     * code, a null list or a code the list does not contain all fall through to the initial value,
     * and the public title getters built on this helper inherit that rule.
     */
    private String getCategoryTitleForValue(String value, CategoryList source) {
        String title = "";
        // returns an empty string rather than null when no title is found
        if (!TextUtils.isEmpty(value) && source != null){
            CategoryValue cv = source.getCategory(value);
            if ( cv != null) { title = cv.getTitle(); }
        }
        return title;
    }
    
    /**
     * Initializes the three maps and the label list; their setters clear the current object on
     * null instead of assigning it, so these fields stay non-null from construction on.
     */
    public LabSettings() {
        super();
        _departmentOverrideMap = new HashMap<String, String>();
        _priorityIconMap = new HashMap<String, String>();
        _tubeTypeIconMap = new HashMap<String, String>();
		_availableLabels = new ArrayList<LabRecord>();
    }
    
    /**
     * Returns null for a nursing activity or when the department has no entry in the override map.
     * Otherwise it returns a new CategoryValue whose value is the mapped code, with its other
     * properties left unset; for example, a map holding "D1" → "X" gives a value of "X" for "D1".
     * activityContext must not be null. A department mapped to null still yields a CategoryValue,
     * with a null value, because containsKey decides rather than the looked-up value.
     */
    public CategoryValue automaticOverrideReasonForDepartment(String department, WorkflowActivity activityContext) {
        CategoryValue value = null;
        
        if (!activityContext.isNursing()) {
            if (_departmentOverrideMap != null) {
                if (_departmentOverrideMap.containsKey(department)) {
                    String code = _departmentOverrideMap.get(department);
                    value = new CategoryValue();
                    value.setValue(code);
                }
            }
        }
        
        return value;
    }
    
    public ArrayList<LabRecord> getAvailableLabels() {
    	return _availableLabels;
    }
    
    public CategoryList getCancelReasons() {
        return this._cancelReasons;
    }
    
    public int getDefaultSpecimenLabel() {
        return this._defaultSpecimenLabel;
    }
    
    public CategoryList getDeferDrawReasons() {
        return this._deferDrawReasons;
    }
    
    public HashMap<String, String> getDepartmentOverrideMap() {
        return this._departmentOverrideMap;
    }
    
    public String getDrawTypeTitleForCategoryValue(String drawTypeID) {
        return getCategoryTitleForValue(drawTypeID, this._drawTypes);
    }
    
    public CategoryList getDrawTypes() {
        return this._drawTypes;
    }
    
    /**
     * Returns "" for a null date; otherwise it formats with the pattern "M/d/yy" through the
     * application's locale settings. The context's application context must be a HaikuApplication,
     * or the cast throws ClassCastException.
     */
    public String getFormattedDate(Date source, Context ctx) {
        String value = "";
        
        if (source != null) {
        	HaikuApplication app = (HaikuApplication)ctx.getApplicationContext();
            value = app.getLocaleSettings().formatDate(source, "M/d/yy", null);
        }
        
        return value;
    }
    
    /**
     * Joins the date part and the time part with one space; a null date gives "" without calling
     * either.
     */
    public String getFormattedDateTime(Date source, Context ctx) {
        String value = "";
        
        if (source != null) {
            value = getFormattedDate(source, ctx) + " " + getFormattedTime(source);
        }
        
        return value;
    }
    
    /**
     * Uses "HHmm" when _is24 is set and "hh:mm a" otherwise, so 21:05 formats as "2105" or, in an
     * English locale, as "09:05 PM". The formatter is created on first use and reused until
     * setIs24 clears it; a null date returns "" without creating it.
     */
    public String getFormattedTime(Date source) {
        String value = "";
        
        if (source != null) {
            if (_timeFormatter == null) {
                if (this._is24) {
                    _timeFormatter = new SimpleDateFormat("HHmm");
                }
                else {
                    _timeFormatter = new SimpleDateFormat("hh:mm a");
                }        
            }
            
            value = _timeFormatter.format(source);
        }
        
        return value;
    }
    
    public boolean getIs24() {
        return this._is24;
    }
    
    public boolean getLabEnabled() {
        return this._labEnabled;
    }
    
    public LabUser getLabUser() {
        return this._labUser;
    }
    
    public CategoryList getLabelContexts() {
        return this._labelContexts;
    }
    
    public boolean getLoaded() {
        return this._loaded;
    }
    
    public boolean getPatientScanAtEnd() {
        return this._patientScanAtEnd;
    }
    
    public String getPatientScanInstructions() {
        return this._patientScanInstructions;
    }
    
    public CategoryList getPriorities() {
        return this._priorities;
    }
    
    public HashMap<String, String> getPriorityIconMap() {
        return this._priorityIconMap;
    }
    
    public String getPriorityTitleForCategoryValue(String priority) {
        return getCategoryTitleForValue(priority, this._priorities);
    }
    
    public CategoryList getRedrawReasons() {
        return this._redrawReasons;
    }
    
    public CategoryList getScanOverrideReasons() {
        // Never returns null: when no list is set it returns a new empty CategoryList on each
        // call, which is not stored, so items added to it are lost.
        return _scanOverrideReasons == null ? new CategoryList() : _scanOverrideReasons;
    }
    
    public CategoryList getSpecSources() {
        return this._specSources;
    }
    
    public CategoryList getSpecimenScanOverrideReasons() {
        // Follows the same rule as getScanOverrideReasons for the specimen scan list.
        return _specimenScanOverrideReasons == null ? new CategoryList() : _specimenScanOverrideReasons;
    }
    
    public String getSpecimenSourceTitleForCategoryValue(String specimen) {
        return getCategoryTitleForValue(specimen, this._specSources);
    }
    
    public HashMap<String, String> getTubeTypeIconMap() {
        return this._tubeTypeIconMap;
    }
    
    public String getTubeTypeTitleForCategoryValue(String tubeType) {
        return getCategoryTitleForValue(tubeType, this._tubeTypes);
    }
    
    public CategoryList getTubeTypes() {
        return this._tubeTypes;
    }
    
    /**
     * A non-null list replaces the current one by reference; null clears the current list in
     * place, which also empties a list an earlier caller passed in and may still hold.
     */
    public void setAvailableLabels(ArrayList<LabRecord> value) {
    	if ( null != value ) {
    		_availableLabels = value;
    	} else {
    		_availableLabels.clear();
    	}
    }
    
    public void setCancelReasons(CategoryList value) {
        this._cancelReasons = value;
    }
    
    public void setDefaultSpecimenLabel(int value) {
        this._defaultSpecimenLabel = value;
    }
    
    public void setDeferDrawReasons(CategoryList value) {
        this._deferDrawReasons = value;
    }
    
    /**
     * Follows the same rule as setAvailableLabels: null clears the map now held rather than
     * storing null, so automaticOverrideReasonForDepartment then returns null for every
     * department.
     */
    public void setDepartmentOverrideMap(HashMap<String, String> value) {
        if ( null != value ) {
        	this._departmentOverrideMap = value;
        } else {
        	_departmentOverrideMap.clear();
        }
    }
    
    public void setDrawTypes(CategoryList value) {
        this._drawTypes = value;
    }
    
    /**
     * Clearing the cached formatter makes the next getFormattedTime build one with the pattern for
     * the new setting; without this step, a formatter made earlier would keep the old pattern.
     */
    public void setIs24(boolean value) {
        _is24 = value;
        _timeFormatter = null;
    }
    
    public void setLabEnabled(boolean value) {
        this._labEnabled = value;
    }
    
    public void setLabUser(LabUser labUser) {
        this._labUser = labUser;
    }
    
    public void setLabelContexts(CategoryList value) {
        this._labelContexts = value;
    }
    
    public void setLoaded(boolean value) {
        this._loaded = value;
    }
    
    public void setPatientScanAtEnd(boolean value) {
        this._patientScanAtEnd = value;
    }
    
    public void setPatientScanInstructions(String value) {
        this._patientScanInstructions = value;
    }
    
    public void setPriorities(CategoryList priorities) {
        this._priorities = priorities;
    }
    
    public void setPriorityIconMap(HashMap<String, String> value) {
        if ( null != value ) {
        	this._priorityIconMap = value;
        } else {
        	_priorityIconMap.clear();
        }
    }
    
    public void setRedrawReasons(CategoryList value) {
        this._redrawReasons = value;
    }
    
    public void setScanOverrideReasons(CategoryList value) {
        this._scanOverrideReasons = value;
    }
    
    public void setSpecSources(CategoryList value) {
        this._specSources = value;
    }
    
    public void setSpecimenScanOverrideReasons(CategoryList value) {
        this._specimenScanOverrideReasons = value;
    }
    
    public void setTubeTypeIconMap(HashMap<String, String> value) {
        if ( null != value ) {
        	this._tubeTypeIconMap = value;
        } else {
        	_tubeTypeIconMap.clear();
        }
    }
    
    public void setTubeTypes(CategoryList tubeTypes) {
        this._tubeTypes = tubeTypes;
    }
    
}
