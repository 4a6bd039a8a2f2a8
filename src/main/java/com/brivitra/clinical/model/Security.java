/*
 * Serializable transport model named FSSecurity that holds seven flowsheet permission flags. Each
 * flag has a getter and setter, and convertToEntity copies the flags into a
 * FlowsheetsSecurityEntity. All flags are plain booleans defaulting to false, so a freshly built
 * Security grants no access and no note rights until setters or transport fill it.
 */
package com.brivitra.clinical.model;

import com.brivitra.haiku.resources.flowsheets.FlowsheetsSecurityEntity;

import app.core.messages.annotation.TransportModel;

import java.io.Serializable;

@TransportModel(transportName = "FSSecurity")
public class Security implements Serializable {

    /**
     * Defaults to false, so an unfilled object denies access.
     */
    private boolean _allowedAccess;
    private boolean _canCreateNotes;
    private boolean _canDataValidate;
    private boolean _canMarkSignificant;
    private boolean _canPendNotes;
    private boolean _canSignNotes;
    private boolean _disallowEditting;

    /**
     * Builds a new entity on every call and copies the flags field by field. Only primitive values
     * are copied, so later setter calls on this object never reach an entity already returned.
     * Each entity field is written from the local field of the matching name, including
     * disallowEditing from _disallowEditting.
     */
    public FlowsheetsSecurityEntity convertToEntity() {
        FlowsheetsSecurityEntity result = new FlowsheetsSecurityEntity();
        result.allowedAccess = _allowedAccess;
        result.canCreateNotes = _canCreateNotes;
        result.canDataValidate = _canDataValidate;
        result.canMarkSignificant = _canMarkSignificant;
        result.canPendNotes = _canPendNotes;
        result.canSignNotes = _canSignNotes;
        result.disallowEditing = _disallowEditting;
        return result;
    }

    public boolean getAllowedAccess() {
        return _allowedAccess;
    }

    public boolean getCanCreateNotes() {
        return _canCreateNotes;
    }

    public boolean getCanDataValidate() {
        return _canDataValidate;
    }

    public boolean getCanMarkSignificant() {
        return _canMarkSignificant;
    }

    public boolean getCanPendNotes() {
        return _canPendNotes;
    }

    public boolean getCanSignNotes() {
        return _canSignNotes;
    }

    public boolean getDisallowEditting() {
        return _disallowEditting;
    }

    public void setAllowedAccess(boolean allowedAccess) {
        _allowedAccess = allowedAccess;
    }

    public void setCanCreateNotes(boolean canCreateNotes) {
        _canCreateNotes = canCreateNotes;
    }

    public void setCanDataValidate(boolean canDataValidate) {
        _canDataValidate = canDataValidate;
    }

    public void setCanMarkSignificant(boolean canMarkSignificant) {
        _canMarkSignificant = canMarkSignificant;
    }

    public void setCanPendNotes(boolean canPendNotes) {
        _canPendNotes = canPendNotes;
    }

    public void setCanSignNotes(boolean canSignNotes) {
        _canSignNotes = canSignNotes;
    }

    public void setDisallowEditting(boolean disallowEditting) {
        _disallowEditting = disallowEditting;
    }
}
