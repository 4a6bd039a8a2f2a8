/*
 * Wraps one Favorites object and keeps its favorite departments and favorite device types as
 * non-null lists whose records carry the INI that routes them. The constructor normalizes both
 * lists once. addFavorite, removeFavorite and isFavorite then pick a list by the record's INI. The
 * getters return the live lists, so changes made through them reach the wrapped Favorites. Two
 * builders produce display lists: one appends the current department from settings, the other puts
 * every special device type ahead of the favorite device types.
 */
package com.brivitra.clinical.devicefinding;

import android.content.Context;

import com.brivitra.clinical.devicefinding.command.DeviceSpecialType;
import com.brivitra.clinical.devicefinding.command.Favorites;
import com.brivitra.communication.EpicSettings;
import com.brivitra.core.Record;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavoritesManager
{
    /**
     * Shared with callers through getFavorites and the list getters, and never replaced after
     * construction.
     */
    private final Favorites favorites;

    public FavoritesManager()
    {
        this(new Favorites());
    }

    public FavoritesManager(Favorites favorites)
    {
        this.favorites = favorites;
        // Null lists, as a Favorites from its no-arg constructor has, become empty lists here, so
        // later getters and add or remove calls need no null checks.
        if (this.favorites.getFavoriteDeviceTypes() == null)
        {
            this.favorites.setFavoriteDeviceTypes(new ArrayList<Record>());
        }
        // Stamping the INI on every loaded record lets isFavorite and removeFavorite route them,
        // because those methods ignore any record whose INI is neither DEP nor FDV.
        for (Record deviceType : this.favorites.getFavoriteDeviceTypes())
        {
            deviceType.setINI("FDV");
        }

        if (this.favorites.getFavoriteDepartments() == null)
        {
            this.favorites.setFavoriteDepartments(new ArrayList<Record>());
        }
        for (Record department : this.favorites.getFavoriteDepartments())
        {
            department.setINI("DEP");
        }
    }

    /**
     * Gives the first record whose ID equals recordId the current-department subtitle, clears the
     * subtitle of every other record and returns true; returns false when nothing matches,
     * including for an empty collection.
     */
    private boolean markExistingSubtitled(Collection<Record> favs, String recordId, Context context)
    {
        boolean found = false;
        for (Record r : favs)
        {
            if (!found && r.getRecordID().equals(recordId))
            {
                r.setSubtitle(context.getString(StringResources.currentDepartmentSubtitle));
                found = true;
            }
            else
            {
                r.setSubtitle(null);
            }
        }
        return found;
    }

    /**
     * A record with any other INI, such as the SpecialType records from getDeviceTypeRecords, is
     * silently not added, and duplicates are not checked.
     */
    public void addFavorite(Record record)
    {
        if ("DEP".equals(record.getINI()))
        {
            getFavoriteDepartments().add(record);
        }
        else if ("FDV".equals(record.getINI()))
        {
            getFavoriteDeviceTypes().add(record);
        }
    }

    public List<Record> getFavoriteDepartments()
    {
        return favorites.getFavoriteDepartments();
    }

    public List<Record> getFavoriteDeviceTypes()
    {
        return favorites.getFavoriteDeviceTypes();
    }

    public Favorites getFavorites()
    {
        return favorites;
    }

    /**
     * addAll copies references, so appending to this list leaves the favorites list's membership
     * unchanged. If the current department's ID is already present, no second entry is added:
     * favorites A,B with current B give A,B, while current C gives A,B,C.
     */
    public ArrayList<Record> getFavoritesWithCurrentDepartment(Context c, EpicSettings settings)
    {
        ArrayList<Record> favoritesWithCurrentDepartment = new ArrayList<Record>();
        favoritesWithCurrentDepartment.addAll(favorites.getFavoriteDepartments());
        Record currentDep = new Record("DEP", settings.getDepartment()
                .getID(), settings.getDepartment().getName());
        currentDep.setSubtitle(c.getString(StringResources.currentDepartmentSubtitle));
        if (!markExistingSubtitled(favoritesWithCurrentDepartment, currentDep.getRecordID(), c))
        {
            favoritesWithCurrentDepartment.add(currentDep);
        }
        return favoritesWithCurrentDepartment;
    }

    public ArrayList<Record> getDeviceTypeRecords(Context c)
    {
        ArrayList<Record> completeDeviceList = new ArrayList<>();
        // Special types come first in enum order, then the favorites; with two favorite device
        // types the result has six entries.
        for (DeviceSpecialType deviceSpecialType : DeviceSpecialType.values())
        {
            completeDeviceList.add(deviceSpecialType.getRecord(c));
        }
        completeDeviceList.addAll(favorites.getFavoriteDeviceTypes());

        return completeDeviceList;
    }

    /**
     * Membership is decided by List.contains and so by Record's equals; a record with any other
     * INI is never a favorite.
     */
    public boolean isFavorite(Record record)
    {
        if ("DEP".equals(record.getINI()))
        {
            return favorites.getFavoriteDepartments().contains(record);
        }
        else if ("FDV".equals(record.getINI()))
        {
            return favorites.getFavoriteDeviceTypes().contains(record);
        }
        return false;
    }

    public void removeFavorite(Record record)
    {
        if ("DEP".equals(record.getINI()))
        {
            getFavoriteDepartments().remove(record);
        }
        else if ("FDV".equals(record.getINI()))
        {
            getFavoriteDeviceTypes().remove(record);
        }
    }
}
