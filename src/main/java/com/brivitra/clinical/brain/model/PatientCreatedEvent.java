/*
 * Marks a patient-created event that carries only an in-room flag. It supplies the fixed
 * patient_created_event_type label and leaves the other EventItem hooks to the base class.
 */
package com.brivitra.clinical.brain.model;

import android.content.Context;

import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;

/**
 * Instances of this class represent patient created events
 *
 */
@TransportClass(name = "Epic.Mobile.Brain.Model.PatientCreatedEvent")
public final class PatientCreatedEvent extends EventItem implements Serializable {
    
    /**
     * Defaults to false; the getter and setter share the IsInRoom transport name.
     */
    private boolean _isInRoom;
    
    /**
     * Empty c'tor
     */
    public PatientCreatedEvent() {
    
    }
       
    /**
     * Gets the _isInRoom attribute
     * @return Returns the current _isInRoom of the event
     */
    @TransportField(transportName = "IsInRoom")
    public boolean isInRoom(){
        return _isInRoom;
    }
    
    /**
     * Sets the _isInRoom attribute
     * @param isInRoom Whether or not the patient is in the room
     */
    @TransportField(transportName = "IsInRoom")
    public void setIsInRoom(boolean isInRoom){
        this._isInRoom=isInRoom;
    }
    
    /**
     * Overriding getEventType()
     * @return EventType.PatientCreated
     */
    @TransportField(local = true)
    @Override
    public EventType getEventType() {
        return EventType.PatientCreated;
    }

    @Override
    protected CharSequence getEventTypeText(Context context) {
        // The label comes only from resources; no field affects it.
        return context.getResources().getString(BrainStrings.patient_created_event_type);
    }
}
