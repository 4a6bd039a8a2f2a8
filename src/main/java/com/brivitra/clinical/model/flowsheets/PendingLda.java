/*
 * A new line, drain, airway or wound being placed: the patient, the spot on the avatar and the
 * LDA rows already there, the kind chosen for it, how its location is documented, and the
 * property values the server suggests (and those that conflict) from that spot.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.resources.avatar.LocationEntity;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertyEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PendingLda implements Serializable
{
    /** How the new LDA's location is documented. */
    public enum LocationType
    {
        Unspecified,
        SpecifiedLocationAlways,
        LdaPropertiesAlways
    }

    private final String _patientId;
    private final ArrayList<String> _allVelIDsAtPosition;
    private final LocationEntity _location;
    private String _floID;
    private String _abbreviation;
    private LocationType _locationType = LocationType.Unspecified;
    private List<SuggestedLdaPropertyEntity> _suggestedProperties = new ArrayList<>();
    private List<SuggestedLdaPropertyEntity> _conflictedSuggestedProperties = new ArrayList<>();

    public PendingLda(String patientId, List<String> velIds, LocationEntity location)
    {
        _patientId = patientId;
        _allVelIDsAtPosition = velIds == null ? new ArrayList<String>() : new ArrayList<>(velIds);
        _location = location;
    }

    public String getPatientId()
    {
        return _patientId;
    }

    public LocationEntity getLocation()
    {
        return _location;
    }

    /** The LDA row at the spot the new one is placed on (the first of them), or null. */
    public String getVelID()
    {
        return _allVelIDsAtPosition.isEmpty() ? null : _allVelIDsAtPosition.get(0);
    }

    /** The spot picked on the avatar is filed with the new LDA only when there is one. */
    public boolean shouldSaveLdaLocation()
    {
        return _location != null;
    }

    /** The spot, the LDAs already there and the one chosen; a location always asked for forces the choice. */
    public com.brivitra.haiku.resources.flowsheets.LdaLocationInfoEntity generateLdaLocationInfo()
    {
        com.brivitra.haiku.resources.flowsheets.LdaLocationInfoEntity info = new com.brivitra.haiku.resources.flowsheets.LdaLocationInfoEntity();
        info.allVelIDsAtPosition = new ArrayList<>(_allVelIDsAtPosition);
        info.selectedVelID = getVelID();
        info.forceUsingSelectedVelID = _locationType == LocationType.SpecifiedLocationAlways;
        info.location = _location;
        return info;
    }

    public ArrayList<String> getAllVelIDsAtPosition()
    {
        return _allVelIDsAtPosition;
    }

    public void setSelectedLdaFlo(String floID, String abbreviation)
    {
        _floID = floID;
        _abbreviation = abbreviation;
    }

    public String getFloID()
    {
        return _floID;
    }

    public String getAbbreviation()
    {
        return _abbreviation;
    }

    /** Forgets the chosen kind and what was suggested for it. */
    public void resetLdaSelection()
    {
        _floID = null;
        _abbreviation = null;
        _suggestedProperties = new ArrayList<>();
        _conflictedSuggestedProperties = new ArrayList<>();
    }

    public LocationType getLocationType()
    {
        return _locationType;
    }

    public void setLocationType(LocationType locationType)
    {
        _locationType = locationType;
    }

    public List<SuggestedLdaPropertyEntity> getSuggestedProperties()
    {
        return _suggestedProperties;
    }

    public void setSuggestedProperties(List<SuggestedLdaPropertyEntity> suggestedProperties)
    {
        _suggestedProperties = suggestedProperties == null ? new ArrayList<SuggestedLdaPropertyEntity>() : suggestedProperties;
    }

    public List<SuggestedLdaPropertyEntity> getConflictedSuggestedProperties()
    {
        return _conflictedSuggestedProperties;
    }

    public void setConflictedSuggestedProperties(List<SuggestedLdaPropertyEntity> conflictedSuggestedProperties)
    {
        _conflictedSuggestedProperties = conflictedSuggestedProperties == null ? new ArrayList<SuggestedLdaPropertyEntity>() : conflictedSuggestedProperties;
    }

    /**
     * Clears the conflicted suggestions. The suggested values stay: a suggestion holds only its row
     * and value, so which of them are placement date and time is known only from the rows'
     * definitions when they are applied.
     */
    public void clearSuggestedPropertyValuesExceptPlacementDateAndTime()
    {
        _conflictedSuggestedProperties = new ArrayList<>();
    }
}
