/*
 * Holds a class session's department and session name and feeds them to the EventItem text hooks.
 * Within this package the simple name Class means this type rather than java.lang.Class, which is
 * why Schedule's ArrayList<Class> holds these events.
 */
package com.brivitra.clinical.brain.model;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;

/**
 * Instances of this class represent classes
 *
 */
@TransportClass(name = "Epic.Mobile.Brain.Model.Class")
public final class Class extends EventItem implements Serializable{
    
    private String _departmentName;
    private String _sessionName;
    
    /**
     * Empty c'tor
     */
    public Class(){
    
    }
    
    /**
     * Gets the _departmentName attribute
     * @return Returns the current _departmentName of the event
     */    
    public String getDepartmentName(){
        return _departmentName;
    }
    
    /**
     * Gets the _sessionName attribute
     * @return Returns the current _sessionName of the event
     */    
    public String getSessionName(){
        return _sessionName;
    }
    
    /**
     * Sets the _departmentName attribute
     * @param departmentName The new Department name
     */    
    public void setDepartmentName(String departmentName){
        this._departmentName=departmentName;
    }
    
    /**
     * Sets the _sessionName attribute
     * @param sessionName The new Session name
     */    
    public void setSessionName(String sessionName){
        this._sessionName=sessionName;
    }
    
    /**
     * Overriding getEventType()
     * @return EventType.Class
     */
    @TransportField(local = true)
    @Override
    public EventType getEventType() {
        return EventType.Class;
    }

    @Override
    protected CharSequence getAdditionalEventInfoText(Context context) {
        // A null or empty session or department name drops the info line by returning null.
        if(TextUtils.isEmpty(getSessionName()) || TextUtils.isEmpty(getDepartmentName())) {
            return null;
        } else {    
            // The session name fills the first slot of event_additional_info and the department
            // fills the second.
            return context.getResources().getString(BrainStrings.event_additional_info, getSessionName(), getDepartmentName());
        }
    }

    @Override
    protected CharSequence getEventTypeText(Context context) {
        // The type label is always the class_event_type resource; no field overrides it.
        return context.getResources().getString(BrainStrings.class_event_type);
    }
}
