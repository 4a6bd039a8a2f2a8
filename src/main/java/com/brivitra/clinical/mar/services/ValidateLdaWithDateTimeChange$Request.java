/*
 * Holds an admin, its state, a date and an LDA ID as a plain bean for a service call, tagged with
 * a transport name by its annotation. Each getter returns what its setter last stored, or null
 * before any set.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.State;

import java.util.Date;

import data.binding.core.api.TransportName;

@TransportName(transportName = "MARDateTimeChangedRequest")
public class ValidateLdaWithDateTimeChange$Request {

    private Admin _admin;
    private Date _date;
    private String _ldaID;
    private State _state;

    public Admin getAdmin() {
        return _admin;
    }

    public Date getDate() {
        return _date;
    }

    public String getLdaID() {
        return _ldaID;
    }

    public State getState() {
        return _state;
    }

    public void setAdmin(Admin admin) {
        this._admin = admin;
    }

    public void setDate(Date date) {
        this._date = date;
    }

    public void setLdaID(String ldaID) {
        this._ldaID = ldaID;
    }

    public void setState(State state) {
        this._state = state;
    }
}
