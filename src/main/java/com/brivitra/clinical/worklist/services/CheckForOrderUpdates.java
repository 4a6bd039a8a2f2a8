/*
 * The CheckForOrderUpdates service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.worklist.services;

import data.binding.core.api.TransportName;

public final class CheckForOrderUpdates {
/*
 * Holds the three string values of a TLCheckForOrderUpdatesRequest: the guid, the last refresh
 * time and the ltk ID, as plain get/set pairs. Nothing here parses the refresh time or checks any
 * value, so null and empty strings pass straight through.
 */
@TransportName(transportName = "TLCheckForOrderUpdatesRequest")
public static class Request {
    private String _guid;
    private String _lastRefreshTime;
    private String _ltkID;

    public String getGuid() {
        return this._guid;
    }

    public String getLastRefreshTime() {
        return this._lastRefreshTime;
    }

    public String getLtkID() {
        return this._ltkID;
    }

    public void setGuid(String guid) {
        this._guid = guid;
    }

    public void setLastRefreshTime(String lastRefreshTime) {
        this._lastRefreshTime = lastRefreshTime;
    }

    public void setLtkID(String ltkID) {
        this._ltkID = ltkID;
    }
}

/*
 * Carries the single boolean answer of TLCheckForOrderUpdatesResponse. refreshNeeded reads false
 * until setRefreshNeeded is called, because it is an unset primitive.
 */
@TransportName(transportName = "TLCheckForOrderUpdatesResponse")
public static class Response {
    private boolean _refreshNeeded;

    public boolean getRefreshNeeded() {
        return this._refreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this._refreshNeeded = refreshNeeded;
    }
}
}
