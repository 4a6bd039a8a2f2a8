/*
 * Holds an appointment's display fields and feeds them to the EventItem base class through the
 * overridden text and color hooks. Each hook chooses between server-supplied text and a fallback
 * string resource. The info line needs both the provider and the department, and the type label
 * falls back to a generic appointment label. The TBD flag adds an icon description and changes the
 * bar color. The getters are plain reads, so every hook reflects whatever was last set.
 */
package com.brivitra.clinical.brain.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;

/**
 * Instances of this class represent appointments
 *
 */
@TransportClass(name = "Epic.Mobile.Brain.Model.Appointment")
public final class Appointment extends EventItem implements Serializable{
    
    
    /**
     * Kept as received; nothing in this class reads it apart from its getter.
     */
    private String _apptDAT;
    private String _departmentName;
    private String _primaryProviderName;
    private String _primaryVisitTypeName;
    /**
     * Defaults to false, so an appointment is not TBD unless setIsTBD(true) is called.
     */
    private boolean _isTBD;
    
    /**
     * Empty c'tor
     */
    public Appointment(){
    
    }
    
    /**
     * Gets the _apptDAT attribute
     * @return Returns the current _apptDAT of the event
     */    
    public String getApptDAT(){
        return _apptDAT;
    }
    
    /**
     * Gets the _departmentName attribute
     * @return Returns the current _departmentName of the event
     */    
    public String getDepartmentName(){
        return _departmentName;
    }
    
    /**
     * Gets the _primaryProviderName attribute
     * @return Returns the current _primaryProviderName of the event
     */    
    public String getPrimaryProviderName(){
        return _primaryProviderName;
    }
    
    /**
     * Gets the _primaryVisitTypeName attribute
     * @return Returns the current _primaryVisitTypeName of the event
     */
    public String getPrimaryVisitTypeName(){
        return _primaryVisitTypeName;
    }
    
    /**
     * Gets the _isTBD attribute
     * @return Returns the current _isTBD of the event
     */
    @TransportField(transportName = "IsTBD")
    public boolean isTBD(){
        // The getter and setter carry the same IsTBD transport name, so they pair up for one
        // transported value.
        return _isTBD;
    }

    /**
     * Sets the _apptDAT attribute
     * @param apptDAT The new Appointment DAT
     */
    public void setApptDAT(String apptDAT){
        this._apptDAT=apptDAT;
    }
    
    /**
     * Sets the _departmentName attribute
     * @param departmentName The new Department name
     */    
    public void setDepartmentName(String departmentName){
        this._departmentName=departmentName;
    }
    
    /**
     * Sets the _primaryProviderName attribute
     * @param primaryProviderName The new Primary Provider name
     */    
    public void setPrimaryProviderName(String primaryProviderName){
        this._primaryProviderName=primaryProviderName;
    }
    
    /**
     * Sets the _primaryVisitTypeName attribute
     * @param primaryVisitTypeName The new Primary Visit Type name
     */    
    public void setPrimaryVisitTypeName(String primaryVisitTypeName){
        this._primaryVisitTypeName=primaryVisitTypeName;
    }
    
    /**
     * Sets the _isTBD attribute
     * @param isTBD Whether or not this Appointment is TBD.
     */
    @TransportField(transportName = "IsTBD")
    public void setIsTBD(boolean isTBD){
        this._isTBD = isTBD;
    }
    
    /**
     * Overriding getEventType()
     * @return EventType.Appointment
     */
    @TransportField(local = true)
    @Override
    public EventType getEventType() {
        return EventType.Appointment;
    }
    
    /**
     * Returns null unless both the provider and the department are non-empty. TextUtils.isEmpty
     * treats null and "" alike, so a missing provider name alone drops the whole line.
     */
    @TransportField(local = true)
    @Override
    protected CharSequence getAdditionalEventInfoText(Context context) {
        if(TextUtils.isEmpty(getPrimaryProviderName()) || TextUtils.isEmpty(getDepartmentName())) {
            return null;
        }
        else {
            // Formats provider first and department second into event_additional_info, then wraps
            // the String in a SpannableStringBuilder, so callers get styled-text-capable content.
            return new SpannableStringBuilder().append(context.getResources().getString(BrainStrings.event_additional_info, getPrimaryProviderName(), getDepartmentName()));
        }
    }
    
    @TransportField(local = true)
    @Override
    protected CharSequence getEventTypeText(Context context) {
        // A non-empty visit type name is used as the label; otherwise the generic
        // appointment_event_type resource is used.
        if(!TextUtils.isEmpty(getPrimaryVisitTypeName())) { 
            return getPrimaryVisitTypeName();
        }
        else {
            return context.getResources().getString(BrainStrings.appointment_event_type);
        }
    }
    
    @TransportField(local = true)
    @Override
    protected CharSequence getExtraIconDescriptorText(Context context) {
        // Only TBD appointments get an icon description; null means no extra icon text.
        if(isTBD()) {
            return context.getResources().getString(BrainStrings.tbd_icon_descriptor);
        }
        else {
            return null;
        }
    }
    
    @TransportField(local = true)
    @Override
    public int getBarColor() {
        // For TBD appointments the bar takes the background color, so it matches the background.
        // All other appointments keep the inherited bar color.
        if (isTBD()) {
            return getBackgroundColor();
        }
        else {
            return super.getBarColor();
        }
    }
    
}
