/*
 * Reply of the legacy GetListSettings service: the user's default patient list with the access
 * level and ownership the user has on it, whether system lists are hidden, and the status icons
 * the lists show.
 */
package com.brivitra.patientmanagement.patientlist.legacy.command;

import app.messages.MessageType;

import java.io.Serializable;

@MessageType
public final class GetListSettings$Response implements Serializable {
    private String _defaultList;
    private String _defaultListAccessLevel;
    private boolean _hideSystemList;
    private boolean _defaultListOwner;
    private String _statusIcons;

    public String getDefaultList() { return _defaultList; }

    public String getDefaultListAccessLevel() { return _defaultListAccessLevel; }

    public boolean shouldHideSystemList() { return _hideSystemList; }

    public boolean isDefaultListOwner() { return _defaultListOwner; }

    public String getStatusIcons() { return _statusIcons; }
}
