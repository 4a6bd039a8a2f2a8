/*
 * Holds the Lab security point codes granted to the user, their last draw type and a loaded flag.
 * Each permission method asks the private lookup whether one fixed code is in the list. A null
 * list means every check returns false. The values are stored and returned exactly as given.
 */
package com.brivitra.clinical.lab.model;

import serialization.transport.model.annotation.TransportEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stores which Lab security points the user has and their last used draw type.
 */
@TransportEntity(transportName = "LabUser")
public final class LabUser implements Serializable
{
    /**
     * The set of codes for security points the user has for the Lab.
     * May be null.
     */
    private ArrayList<Integer> _securityPoints;

    /**
     * The last used draw type for the Lab.
     * May be Null.
     */
    private String _lastDrawType;

    /**
     * If true, this object has been loaded.
     */
    private boolean _loaded;

    /**
     * Gets whether or not the user is allowed to accession specimens.
     */
    public boolean canAccession()
    {
        // Codes are matched by value against the list, so the order of the list and any duplicates
        // in it make no difference.
        return userHasSecurityPoint(39);
    }

    /**
     * Gets whether or not the user is allowed to add on to existing specimens.
     */
    public boolean canAddon()
    {
        return userHasSecurityPoint(38);
    }

    /**
     * Gets whether or not the user is allowed to redraw a specimen.
     */
    public boolean canRedraw()
    {
        return userHasSecurityPoint(14);
    }

    /**
     * Returns true if the user has the given security point.
     */
    private boolean userHasSecurityPoint(Integer pointCode)
    {
        // A null list denies every point instead of throwing. contains uses Integer.equals, so
        // boxed codes compare by value, not by identity.
        if (_securityPoints != null)
        {
            return _securityPoints.contains(pointCode);
        }
        return false;
    }

    /**
     * Gets or sets the set of security points for the Lab user.
     */
    public ArrayList<Integer> getSecurityPoints()
    {
        return _securityPoints;
    }

    public void setSecurityPoints(ArrayList<Integer> securityPoints)
    {
        _securityPoints = securityPoints;
    }

    /**
     * Gets or sets the Lab user's last used draw type;
     */
    public String getLastDrawType() {
        return _lastDrawType;
    }

    public void setLastDrawType(String lastDrawType)
    {
        _lastDrawType = lastDrawType;
    }

    /**
     * Gets or sets if the object has been loaded.
     */
    public boolean getLoaded() {
        return _loaded;
    }

    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    public void setLoaded(boolean loaded)
    {
        _loaded = loaded;
    }
}
