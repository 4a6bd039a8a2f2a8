/*
 * Serializable record of one lab order redraw: when it happened, the user, the reason and two
 * comment strings, each read and written through a plain getter and setter with no checks.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.mapping.ServerType;

import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.Date;

/**
* A collection of properties that define a lab order redraw
*/
@ServerType(name="Epic.Mobile.Lab.LabRedraw")
@TransportType(transportName="LabRedraw")
public final class LabRedraw implements Serializable {
    
    /**
     * The Date is stored and returned by reference, so a caller that mutates a Date it passed in
     * or received also changes this record's instant.
     */
    private Date _redrawInstant;
    private String _redrawUser;
    private String _redrawReason;
    private String _redrawComment;
    private String _redrawUserComment;
    
    /**
     * All fields start null.
     */
    public LabRedraw() {}

    public String getRedrawComment() {
        return this._redrawComment;
    }
    
    public Date getRedrawInstant() {
        return this._redrawInstant;
    }
    
    public String getRedrawReason() {
        return this._redrawReason;
    }
    
    public String getRedrawUser() {
        return this._redrawUser;
    }
    
    public String getRedrawUserComment() {
        return this._redrawUserComment;
    }
    
    public void setRedrawComment(String value) {
        this._redrawComment = value;
    }
    
    /**
     * Accepts null, which leaves the instant unset.
     */
    public void setRedrawInstant(Date value) {
        this._redrawInstant = value;
    }
    
    public void setRedrawReason(String value) {
        this._redrawReason = value;
    }
    
    public void setRedrawUser(String value) {
        this._redrawUser = value;
    }
    
    public void setRedrawUserComment(String value) {
        this._redrawUserComment = value;
    }
}
