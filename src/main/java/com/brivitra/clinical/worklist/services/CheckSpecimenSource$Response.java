/*
 * Returns the outcome of a specimen source check as two lists of strings, invalidCollections and
 * invalidTypeCollections. Both are null until set, and the getters return the stored lists
 * themselves, so callers must handle null and should not expect a copy.
 */
package com.brivitra.clinical.worklist.services;

import data.binding.core.api.TransportName;

import java.util.ArrayList;

@TransportName(transportName = "TLCheckSpecimenSourceResponse")
public class CheckSpecimenSource$Response {
    private ArrayList<String> _invalidCollections;
    private ArrayList<String> _invalidTypeCollections;

    public ArrayList<String> getInvalidCollections() {
        return this._invalidCollections;
    }

    public ArrayList<String> getInvalidTypeCollections() {
        return this._invalidTypeCollections;
    }

    public void setInvalidCollections(ArrayList<String> invalidCollections) {
        this._invalidCollections = invalidCollections;
    }

    public void setInvalidTypeCollections(ArrayList<String> invalidTypeCollections) {
        this._invalidTypeCollections = invalidTypeCollections;
    }
}
