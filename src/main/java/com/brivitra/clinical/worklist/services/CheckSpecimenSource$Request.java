/*
 * Bundles the inputs of a TLCheckSpecimenSourceRequest: a map from integer keys to
 * WorkListCollection entries, the worklist State, and two CategoryValue choices for source and
 * type. The class only stores and returns these references and does no copying or checking.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.WorkListCollection;
import com.brivitra.model.CategoryValue;

import data.binding.core.api.TransportName;

import java.util.HashMap;

@TransportName(transportName = "TLCheckSpecimenSourceRequest")
public class CheckSpecimenSource$Request {
    /**
     * Keyed by Integer, unlike the string-keyed collection maps of the MS order requests.
     * getProcIDs hands back this same map object, so later edits by the caller change the request.
     */
    private HashMap<Integer, WorkListCollection> _procIDs;
    private CategoryValue _source;
    private State _state;
    private CategoryValue _type;

    public HashMap<Integer, WorkListCollection> getProcIDs() {
        return this._procIDs;
    }

    public CategoryValue getSource() {
        return this._source;
    }

    public State getState() {
        return this._state;
    }

    public CategoryValue getType() {
        return this._type;
    }

    public void setProcIDs(HashMap<Integer, WorkListCollection> procIDs) {
        this._procIDs = procIDs;
    }

    public void setSource(CategoryValue source) {
        this._source = source;
    }

    public void setState(State state) {
        this._state = state;
    }

    public void setType(CategoryValue type) {
        this._type = type;
    }
}
