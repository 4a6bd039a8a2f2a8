/*
 * Carries the identity and timing shared by schedule items: an event ID, a display name, and a
 * start and end Date. getTimeRange turns the two dates into a TimeRange only when both are
 * present.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.Date;

import common.time.TimeRange;

@TransportClass(name = "Epic.Mobile.Brain.Model.MetaData")
public final class MetaData implements Serializable {
    
    private String _eventID;
    /**
     * A null start time is what makes Medication put "PRN" in its linked group key instead of a
     * millisecond value.
     */
    private Date _startTime;
    private Date _endTime;
    private String _displayName;
	
	 /**
     * c'tor
     */
    public MetaData() {
        
    }
    
    /**
     * Gets the _eventID
     * @return The id of the event 
     */
    public String getEventID() {
        return _eventID;
    }


    /**
     * Gets the _startTime
     * @return The start time of the event 
     */
    public Date getStartTime() {
        return _startTime;
    }

    /**
     * Gets the _endTime
     * @return The end time of the event 
     */
    public Date getEndTime() {
        return _endTime;
    }

    /**
     * Gets the _displayName
     * @return The display name of the event 
     */
    public String getDisplayName() {
        return _displayName;
    }
    
    /**
     * Sets the _eventID
     * @param eventID The new eventID
     */
    public void setEventID(String eventID){
        this._eventID = eventID;
    }
    /**
     * Sets the _startTime
     * @param startTime The new start time
     */
    public void setStartTime(Date startTime){
        this._startTime = startTime;
    }
    /**
     * Sets the _endTime
     * @param endTime The new end time
     */
    public void setEndTime(Date endTime){
        this._endTime = endTime;
    }
    
    /**
     * Sets the _displayName
     * @param displayName The new display name
     */
    public void setDisplayName(String displayName){
        this._displayName = displayName;
    }
    
    public TimeRange getTimeRange(){
    	// Returns null if either date is missing; otherwise it passes epoch milliseconds, so a
    	// start of 1000 and an end of 5000 give TimeRange(1000, 5000). Nothing here checks that
    	// the end follows the start.
    	if (getStartTime() != null && getEndTime() != null)
    		return new TimeRange(getStartTime().getTime(), getEndTime().getTime());
    	else
    		return null;	
    }
	
}
