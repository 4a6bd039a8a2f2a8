/*
 * A secure chat user (or group) as the chat services send it: its key and its display name, with
 * the details the participant list shows (initials, role, specialty, relationship to the patient,
 * description, groups, photo, auto-forwarding, availability and whether the user is active). Two
 * are the same user when their keys match.
 */
package com.brivitra.haiku.android.availability.command;

import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.profile.command.LoadUserProfile.AutoForwardInfo;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ChatUser implements Serializable {
    private String _key;
    private String _name;
    private String _initials;
    private String _relationshipToPatient;
    private String _specialty;
    private String _differentiators;
    private String _role;
    private String _isActive;
    private AutoForwardInfo _autoForwardInfo;
    private ArrayList<String> _groupKeys;
    private String _description;
    private String _groupIconIdentifier;
    private String _isPrimary;
    private ProviderPhotoInfo _providerPhotoInfo;
    private GenericCategory _groupType;
    private AvailabilityInfo _availabilityInfo;

    public String getKey() {
        return _key;
    }

    /** The record type of the user's key (the part before the caret, e.g. EMP). */
    public String getRecordINI() {
        int caret = _key == null ? -1 : _key.indexOf('^');
        return caret < 0 ? _key : _key.substring(0, caret);
    }

    /** The record ID of the user's key (the part after the caret). */
    public String getRecordID() {
        int caret = _key == null ? -1 : _key.indexOf('^');
        return caret < 0 ? _key : _key.substring(caret + 1);
    }

    public AvailabilityInfo getAvailabilityInfo() {
        return _availabilityInfo;
    }

    public String getName() {
        return _name;
    }

    public String getInitials() {
        return _initials;
    }

    public String getRelationshipToPatient() {
        return _relationshipToPatient;
    }

    public String getSpecialty() {
        return _specialty;
    }

    public String getDifferentiators() {
        return _differentiators;
    }

    public String getRole() {
        return _role;
    }

    public String getIsActive() {
        return _isActive;
    }

    public AutoForwardInfo getAutoForwardInfo() {
        return _autoForwardInfo;
    }

    public ArrayList<String> getGroupKeys() {
        return _groupKeys;
    }

    public String getGroupIconIdentifier() {
        return _groupIconIdentifier;
    }

    /** "1" for a primary participant of the conversation. */
    public String getIsPrimary() {
        return _isPrimary;
    }

    public String getDescription() {
        return _description;
    }

    public ProviderPhotoInfo getProviderPhotoInfo() {
        return _providerPhotoInfo;
    }

    public GenericCategory getGroupType() {
        return _groupType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChatUser && Objects.equals(_key, ((ChatUser) other)._key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_key);
    }
}
