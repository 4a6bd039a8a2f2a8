/*
 * Holds the inputs of a TLClearMSOrdersRequest: a session ID, the worklist State and a
 * string-keyed map of WorkListCollection entries. Values are stored and returned by reference with
 * no validation, and the matching reply type, ClearMSOrders$Response, has no fields.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.WorkListCollection;

import data.binding.core.api.TransportName;

import java.util.HashMap;

@TransportName(transportName = "TLClearMSOrdersRequest")
public class ClearMSOrders$Request {
    private HashMap<String, WorkListCollection> _collections;
    private String _sessionID;
    private State _state;

    public HashMap<String, WorkListCollection> getCollections() {
        return this._collections;
    }

    public String getSessionID() {
        return this._sessionID;
    }

    public State getState() {
        return this._state;
    }

    public void setCollections(HashMap<String, WorkListCollection> collections) {
        this._collections = collections;
    }

    public void setSessionID(String sessionID) {
        this._sessionID = sessionID;
    }

    public void setState(State state) {
        this._state = state;
    }
}
