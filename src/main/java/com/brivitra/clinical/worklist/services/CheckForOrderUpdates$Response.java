/*
 * Carries the single boolean answer of TLCheckForOrderUpdatesResponse. refreshNeeded reads false
 * until setRefreshNeeded is called, because it is an unset primitive.
 */
package com.brivitra.clinical.worklist.services;

import data.binding.core.api.TransportName;

@TransportName(transportName = "TLCheckForOrderUpdatesResponse")
public class CheckForOrderUpdates$Response {
    private boolean _refreshNeeded;

    public boolean getRefreshNeeded() {
        return this._refreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this._refreshNeeded = refreshNeeded;
    }
}
