/*
 * The EditContactType service: sets the contact type of one patient encounter to the chosen
 * contact type ID. The reply carries nothing the caller reads.
 */
package com.brivitra.haiku.android.solberen.command;

import com.brivitra.communication.ServiceName;

import java.io.Serializable;

public final class EditContactType {

    private EditContactType() {
    }

    @ServiceName(name = "Epic.Mobile.HomeHealth.EditContactType.Request")
    public static final class Request implements Serializable {
        private String _eptID;
        private String _eptDAT;
        private String _selectedLctID;

        public void setEptID(String eptID) { this._eptID = eptID; }

        public void setEptDAT(String eptDAT) { this._eptDAT = eptDAT; }

        public void setSelectedLctID(String selectedLctID) { this._selectedLctID = selectedLctID; }
    }

    @ServiceName(name = "Epic.Mobile.HomeHealth.EditContactType.Response")
    public static final class Response implements Serializable {
    }
}
