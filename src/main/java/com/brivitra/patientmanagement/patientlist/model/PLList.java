/*
 * One list or folder node of the patient-list tree: its id, name, parent, node type and whether
 * it is read-only. The server sends these for folder nodes; the legacy path builds them through
 * the legacy setters. Lists order by name, ignoring case.
 */
package com.brivitra.patientmanagement.patientlist.model;

import com.brivitra.communication.serialization.SerializedType;

import java.io.Serializable;

@SerializedType(name = "Epic.Mobile.PatientManager.PLList")
public final class PLList implements Serializable, Comparable<PLList> {

    private String _listID;
    private String _listName;
    private String _parentID;
    private PLNodeType _nodeType;
    private boolean _isReadOnly;

    public PLNodeType getNodeType() { return _nodeType; }

    public String getListID() { return _listID; }

    public String getListName() { return _listName; }

    public boolean getIsReadOnly() { return _isReadOnly; }

    public void setListID(String listID) { this._listID = listID; }

    public void setListName(String listName) { this._listName = listName; }

    public void setParentID(String parentID) { this._parentID = parentID; }

    public void setLegacyListType(PLNodeType nodeType) { this._nodeType = nodeType; }

    public void setLegacyIsReadOnly(boolean isReadOnly) { this._isReadOnly = isReadOnly; }

    @Override
    public int compareTo(PLList other) {
        String name = _listName == null ? "" : _listName;
        String otherName = other._listName == null ? "" : other._listName;
        return name.compareToIgnoreCase(otherName);
    }
}
