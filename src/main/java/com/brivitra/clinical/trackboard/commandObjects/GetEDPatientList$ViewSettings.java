/*
 * One column of the track board as the server sets it for the user: its name and whether it shows.
 */
package com.brivitra.clinical.trackboard.commandObjects;

import com.brivitra.communication.serialization.RemoteType;

import java.io.Serializable;

@RemoteType(name = "Epic.Mobile.Trackboard.GetEDPatientList.ViewSettings")
public final class GetEDPatientList$ViewSettings implements Serializable {
    private String _name;
    private boolean _isVisible;

    public String getName() {
        return _name;
    }

    public boolean isVisible() {
        return _isVisible;
    }
}
