/*
 * Holds a surgical case's fields and supplies the EventItem text hooks from them. The info line
 * pairs the surgeon with the location and is dropped when either is empty. The type label prefers
 * the procedure name over a generic case label. Unlike Appointment, this class returns the info
 * text as a plain resource String and overrides neither the bar color nor the icon text.
 */
package com.brivitra.clinical.brain.model;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;

/**
 * Instances of this class represent cases
 *
 */
@TransportClass(name = "Epic.Mobile.Brain.Model.Case")
public final class Case extends EventItem implements Serializable{
    
    
    /**
     * Kept as received; only its getter reads it.
     */
    private String _caseDAT;
    // EventItem's ExternalURI carries the link; this copy stays off the wire so the names do not clash.
    @TransportField(local = true)
    private String _externalURI;
    private String _location;
    private String _primaryProcedureName;
    private String _primarySurgeonName;

    
    /**
     * Empty c'tor
     */
    public Case(){
    
    }
    
    /**
     * Gets the _caseDAT attribute
     * @return Returns the current _caseDAT of the event
     */    
    public String getCaseDAT(){
        return _caseDAT;
    }
    
    /**
     * Gets the _location attribute
     * @return Returns the current _location of the event
     */    
    public String getLocation(){
        return _location;
    }
    
    /**
     * Gets the _primaryProcedureName attribute
     * @return Returns the current _primaryProcedureName of the event
     */    
    public String getPrimaryProcedureName(){
        return _primaryProcedureName;
    }
    
    /**
     * Gets the _primarySurgeonName attribute
     * @return Returns the current _primarySurgeonName of the event
     */    
    public String getPrimarySurgeonName(){
        return _primarySurgeonName;
    }
    /**
     * Sets the _caseDAT attribute
     * @param caseDAT New case DAT value
     */
    public void setCaseDAT(String caseDAT){
        this._caseDAT=caseDAT;
    }
    
    /**
     * Sets the _location attribute
     * @param location New location
     */
    public void setLocation(String location){
        this._location=location;
    }
    
    /**
     * Sets the _primaryProcedureName attribute
     * @param primaryProcedureName New primary procedure name
     */
    public void setPrimaryProcedureName(String primaryProcedureName){
        this._primaryProcedureName=primaryProcedureName;
    }
    
    /**
     * Sets the _primarySurgeonName attribute
     * @param primarySurgeonName New primary surgeon name
     */
    public void setPrimarySurgeonName(String primarySurgeonName){
        this._primarySurgeonName=primarySurgeonName;
    }
    
    @TransportField(local = true)
    @Override
    public EventType getEventType() {
        return EventType.Case;
    }
    
    @Override
    protected CharSequence getAdditionalEventInfoText(Context context) {
        // Both the surgeon and the location must be non-empty, with null and "" treated alike. For
        // example, a surgeon with an empty location returns null rather than a half-filled line.
        if(TextUtils.isEmpty(getPrimarySurgeonName()) || TextUtils.isEmpty(getLocation())) {
            return null;
        }
        else {
            // Fills the shared event_additional_info resource with the surgeon first and the
            // location second, the same slot order Appointment uses for provider and department.
            return context.getResources().getString(BrainStrings.event_additional_info, getPrimarySurgeonName(), getLocation());
        }
    }

    @Override
    protected CharSequence getEventTypeText(Context context) {
        // A non-empty procedure name is shown as the type label; otherwise the case_event_type
        // resource is used.
        if(!TextUtils.isEmpty(getPrimaryProcedureName())) {
            return getPrimaryProcedureName();
        }
        else {
            return context.getResources().getString(BrainStrings.case_event_type);
        }
    }

    
}
