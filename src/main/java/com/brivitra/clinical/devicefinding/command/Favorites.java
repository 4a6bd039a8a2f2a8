/*
 * Serializable carrier, registered as a remote type, for a user's favorite departments and device
 * types plus the last selected departments, device type and special type. The getters and setters
 * store and return the fields as given, without copying. The snapshot constructor instead copies
 * each list, so the object can be sent while the caller keeps editing its own lists. Under the
 * no-arg constructor every field stays null until it is set.
 */
package com.brivitra.clinical.devicefinding.command;

import com.brivitra.clinical.devicefinding.FavoritesManager;
import com.brivitra.communication.serialization.RemoteType;
import com.brivitra.core.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RemoteType(name = "Epic.Mobile.DeviceFinding.Favorites")
public final class Favorites implements Serializable
{
    public ArrayList<Record> getFavoriteDepartments()
    {
        return _favoriteDepartments;
    }

    public ArrayList<Record> getFavoriteDeviceTypes()
    {
        return _favoriteDeviceTypes;
    }

    public ArrayList<Record> getLastSelectedDepartments()
    {
        return _lastSelectedDepartments;
    }

    public Record getLastSelectedDeviceType()
    {
        return _lastSelectedDeviceType;
    }

    public DeviceSpecialType getLastSelectedSpecialType()
    {
        return _lastSelectedSpecialType;
    }

    public void setFavoriteDepartments(ArrayList<Record> value)
    {
        _favoriteDepartments = value;
    }

    public void setFavoriteDeviceTypes(ArrayList<Record> value)
    {
        _favoriteDeviceTypes = value;
    }

    public void setLastSelectedDepartments(ArrayList<Record> value)
    {
        _lastSelectedDepartments = value;
    }

    public void setLastSelectedDeviceType(Record value)
    {
        _lastSelectedDeviceType = value;
    }

    public void setLastSelectedSpecialType(DeviceSpecialType value)
    {
        _lastSelectedSpecialType = value;
    }

    public Favorites()
    {
    }

    /**
     * Each list is copied into a new ArrayList, so later adds and removes on the manager's lists
     * or on departments leave this snapshot unchanged, though the Record objects themselves are
     * shared. departments must be non-null, because the ArrayList copy constructor throws on null.
     */
    public Favorites(FavoritesManager favoritesManager, List<Record> departments, DeviceSpecialType specialType, Record record)
    {
        _favoriteDepartments = new ArrayList<>(favoritesManager.getFavoriteDepartments());
        _favoriteDeviceTypes = new ArrayList<>(favoritesManager.getFavoriteDeviceTypes());
        _lastSelectedDepartments = new ArrayList<>(departments);
        _lastSelectedSpecialType = specialType;
        _lastSelectedDeviceType = record;
    }

    private Record _lastSelectedDeviceType;

    private DeviceSpecialType _lastSelectedSpecialType;

    private ArrayList<Record> _lastSelectedDepartments;

    private ArrayList<Record> _favoriteDeviceTypes;

    private ArrayList<Record> _favoriteDepartments;
}
