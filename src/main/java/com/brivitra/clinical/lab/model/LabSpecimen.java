/*
 * Models one lab specimen as a serializable transport entity. It holds identity and sort keys,
 * external IDs, linked orders, main and add-on collection info, the allowed draw types, sources
 * and tube types, and the containers to scan. Collection info enters through copyCollectionInfo,
 * which keeps a deep copy as pending info until the specimen is marked collected.
 * applyPendingCollectionInfo later replays that copy into the live info, and checkDirty flags the
 * live info when it differs from the server's copy. restoreServerCollectionInfo undoes local edits
 * and derives the collected flag from whether a collection instant remains.
 */
package com.brivitra.clinical.lab.model;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.communication.transport.TransportType;
import com.brivitra.model.CategoryList;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.util.DateUtils2;

import com.brivitra.communication.serialization.PrefListAdapter;
import serialization.transport.model.annotation.TransportEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Represents a single specimen in Lab Collection.
 */
@TransportEntity(transportName = "LabSpecimen")
@TransportType(name = "Epic.Mobile.Lab.LabSpecimen")
public final class LabSpecimen implements Serializable
{
    /**
     * An ID used to uniquely identify this specimen.
     */
    private String _ID;
    /**
     * The key of the group that this specimen should be sorted with.
     */
    private String _groupKey;
    /**
     * The ordering of this specimen relative to the other specimens in its group.
     */
    private int _specimenIndex;
    /**
     * The ordering of this specimen's group.
     */
    private int _groupIndex;
    /**
     * An ordered list of the external specimen IDs for this specimen.
     */
    private ArrayList<String> _externalIDs;
    /**
     * A list of the orders associated with this specimen.
     */
    private ArrayList<LabOrder> _associatedOrders;
    /**
     * The default draw type for this specimen.
     */
    private String _defaultDrawType;

    /**
     * Live collection details, read by the tube icon lookup, the conflict check and the copy
     * logic. Once the specimen is collected, copyCollectionInfo, checkDirty and
     * restoreServerCollectionInfo read it without a null check, so it must be set before they run.
     */
    private LabCollectionInfo _collectionInfo;
    /**
     * Fallback source for the tube icon, read only when _collectionInfo is null.
     */
    private LabAddonCollectionInfo _addonCollectionInfo;
    // Collection containers.
    private ArrayList<LabContainer> _collectionContainers;

    /**
     * Whether or not this is an AP specimen.
     */
    private boolean _isAP;
    /**
     * Allowed draw types. When this list is non-empty, copyCollectionInfo accepts only a draw type
     * found in it. When it is null or empty, any draw type is accepted.
     */
    private CategoryList _possibleDrawTypes;
    /**
     * Allowed specimen sources; copyCollectionInfo applies them under the same rule as the
     * draw-type list.
     */
    private CategoryList _possibleSources;
    /**
     * This specimen's possible tube types.
     */
    private CategoryList _possibleTubeTypes;

    /**
     * Decides whether copied collection info goes straight into _collectionInfo or is held as
     * pending info, and whether the conflict check runs at all; restoreServerCollectionInfo resets
     * it.
     */
    private boolean _isCollected;
    private String _specimenKey;

    /**
     * A pending collection info for this specimen before server collection happens.
     */
    private LabCollectionInfo _pendingCollectionInfo;

    private String _overrideReason;

    /**
     * Whether this specimen has been collected on server already.
     */
    @PrefListAdapter(local = true)
    public boolean getIsCollected()
    {
        return _isCollected;
    }

    /**
     * Apply the pending collection info stored in this specimen from local.
     * @return Whether pending collection info is used.
     */
    public boolean applyPendingCollectionInfo()
    {
        // Replays through copyCollectionInfo without forcing, so values already on the live info
        // are kept. If the specimen is still not collected, the pending info is only copied again,
        // so the collected flag has to be set first for this to take effect.
        if (_pendingCollectionInfo != null)
        {
            copyCollectionInfo(_pendingCollectionInfo, false);
            return true;
        }

        return false;
    }

    /**
     * Sets whether this specimen has been collected on server already.
     */
    @PrefListAdapter(local = true)
    public void setIsCollected(boolean isCollected)
    {
        _isCollected = isCollected;
    }

    /**
     * Gets the specimen key (if any).
     */
    @PrefListAdapter(local = true)
    public String getSpecimenKey()
    {
        return _specimenKey;
    }

    /**
     * Sets the specimen key.
     */
    @PrefListAdapter(local = true)
    public void setSpecimenKey(String specimenKey)
    {
        _specimenKey = specimenKey;
    }

    /**
     * An ordered list of the external specimen IDs for this specimen.
     */
    public ArrayList<String> getExternalIDs() { return this._externalIDs; }

    public void setExternalIDs(ArrayList<String> value) { this._externalIDs = value; }
    /**
     * A list of the orders associated with this specimen.
     */
    public ArrayList<LabOrder> getAssociatedOrders() { return this._associatedOrders; }

    public void setAssociatedOrders(ArrayList<LabOrder> value) { this._associatedOrders = value; }

    public
    @PrefListAdapter(local = true)
    String getDefaultDrawType() { return this._defaultDrawType; }

    public
    @PrefListAdapter(local = true)
    void setDefaultDrawType(String value) { this._defaultDrawType = value; }

    public LabCollectionInfo getCollectionInfo()
    {
        return _collectionInfo;
    }

    public void setCollectionInfo(LabCollectionInfo collectionInfo)
    {
        _collectionInfo = collectionInfo;
    }

    public LabAddonCollectionInfo getAddonCollectionInfo()
    {
        return _addonCollectionInfo;
    }

    public void setAddonCollectionInfo(LabAddonCollectionInfo addonCollectionInfo)
    {
        _addonCollectionInfo = addonCollectionInfo;
    }

    public CategoryList getPossibleDrawTypes()
    {
        return _possibleDrawTypes;
    }

    public void setPossibleDrawTypes(CategoryList possibleDrawTypes)
    {
        _possibleDrawTypes = possibleDrawTypes;
    }

    public CategoryList getPossibleSources()
    {
        return _possibleSources;
    }

    public void setPossibleSources(CategoryList possibleSources)
    {
        _possibleSources = possibleSources;
    }

    @PrefListAdapter(local = true)
    public CategoryList getPossibleTubeTypes()
    {
        return _possibleTubeTypes;
    }

    @PrefListAdapter(local = true)
    public void setPossibleTubeTypes(CategoryList possibleTubeTypes)
    {
        _possibleTubeTypes = possibleTubeTypes;
    }

    public ArrayList<LabContainer> getCollectionContainers()
    {
        return _collectionContainers;
    }

    public void setCollectionContainers(ArrayList<LabContainer> collectionContainers)
    {
        _collectionContainers = collectionContainers;
    }

    public boolean getIsAP() { return this._isAP; }

    public void setIsAP(boolean value) { this._isAP = value; }

    public String getID() { return this._ID; }

    public void setID(String value) { this._ID = value; }

    @PrefListAdapter(local = true)
    public String getGroupKey() { return this._groupKey; }

    @PrefListAdapter(local = true)
    public void setGroupKey(String value) { this._groupKey = value; }

    @PrefListAdapter(local = true)
    public int getSpecimenIndex() { return this._specimenIndex; }

    @PrefListAdapter(local = true)
    public void setSpecimenIndex(int value) { this._specimenIndex = value; }

    @PrefListAdapter(local = true)
    public int getGroupIndex() { return this._groupIndex; }

    @PrefListAdapter(local = true)
    public void setGroupIndex(int value) { this._groupIndex = value; }

    public LabSpecimen() { }

    public String getOverrideReason()
    {
        return _overrideReason;
    }

    public void setOverrideReason(String overrideReason)
    {
        _overrideReason = overrideReason;
    }

    /**
     * Equality rests on _ID alone, compared with TextUtils.equals, so two specimens with null IDs
     * count as equal; collection info and containers play no part.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if ( !(o instanceof  LabSpecimen)) return false;

        LabSpecimen specimen = (LabSpecimen) o;

        return TextUtils.equals(this._ID, specimen.getID());
    }

    @Override
    public int hashCode()
    {
        return _ID != null ? _ID.hashCode() : 0;
    }

    /**
     * Returns the default icon resource for the containers in this specimen.
     * @param context The context from which the resource request is being made.
     * @return The default icon for the containers in this specimen.
     */
    @PrefListAdapter(local = true)
    public int getTubeIconResource(Context context)
    {
        // Starting from an empty string makes the method return 0 when neither info object is
        // present.
        String tubeIcon = "";

        // The main collection info wins. The add-on info is read only when the main one is null,
        // even if the main one has no icon.
        if (_collectionInfo != null)
        {
            tubeIcon = _collectionInfo.getTubeIcon();
        } else if (_addonCollectionInfo != null)
        {
            tubeIcon = _addonCollectionInfo.getTubeIcon();
        }

        if (TextUtils.isEmpty(tubeIcon))
        {
            return 0;
        }

        // Looks up a drawable in the app's own package whose name is container followed by the
        // icon code; an icon code of 5 resolves to container5. getIdentifier returns 0 when no
        // such drawable exists, the same result as the empty-icon case.
        return context.getResources().getIdentifier("container" + tubeIcon, "drawable", context.getPackageName());
    }

    /**
     * Returns whether this specimen has any conflict with the copied collection info.
     */
    public boolean hasConflictWithCopiedCollectionInfo(LabCollectionInfo collectionInfo)
    {
        // Only a collected specimen can conflict. Each live field that already has a value is
        // compared with the candidate, and any mismatch counts as a conflict. Empty or unset live
        // fields never conflict, whatever the candidate holds.
        if (_isCollected && collectionInfo != null)
        {
            Date instant = _collectionInfo.getCollectionInstant();
            String drawType = _collectionInfo.getDrawType();
            LabRecord department = _collectionInfo.getDepartment();
            LabRecord user = _collectionInfo.getUser();
            String source = _collectionInfo.getSpecSource();

            // Date.equals compares milliseconds, so two instants one second apart count as a
            // conflict.
            if (instant != null && !instant.equals(collectionInfo.getCollectionInstant()))
            {
                return true;
            }

            if (!TextUtils.isEmpty(drawType) && !drawType.equals(collectionInfo.getDrawType()))
            {
                return true;
            }

            if (!TextUtils.isEmpty(source) && !source.equals(collectionInfo.getSpecSource()))
            {
                return true;
            }

            // A department or user record counts only when hasValue reports a value; an empty
            // record is treated like null.
            if (department != null && department.hasValue() && !department.equals(collectionInfo.getDepartment()))
            {
                return true;
            }

            if (user != null && user.hasValue() && !user.equals(collectionInfo.getUser()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the collection info from the parameter. If this specimen is not collected yet,
     * the info is kept as pending collection info instead.
     * @param paramCollectionInfo The provided collection info.
     * @param forceOverride Whether values already set on this specimen are overwritten.
     */
    @PrefListAdapter(local = true)
    public void copyCollectionInfo(LabCollectionInfo paramCollectionInfo, boolean forceOverride)
    {
        // Before collection the live info is left alone. The pending copy replaces any earlier
        // pending info, and no dirty check runs.
        if (!_isCollected)
        {
            _pendingCollectionInfo = paramCollectionInfo.deepCopy();
            return;
        }

        // Without forceOverride, each field is filled only when its live value is missing, so
        // earlier entries survive a copy that is not forced.
        if (forceOverride || _collectionInfo.getCollectionInstant() == null)
        {
            // The instant is copied so that later changes to the source Date do not reach this
            // specimen.
            Date paramInstant = paramCollectionInfo.getCollectionInstant();
            _collectionInfo.setCollectionInstant(DateUtils2.copyDate(paramInstant));
        }

        // A null user in the source leaves the live user unchanged even when forcing; the
        // department below follows the same rule.
        if (forceOverride || _collectionInfo.getUser() == null || !_collectionInfo.getUser().hasValue())
        {
            if (paramCollectionInfo.getUser() != null)
            {
                _collectionInfo.setUser(paramCollectionInfo.getUser().deepCopy());
            }
        }

        if (forceOverride || _collectionInfo.getDepartment() == null || !_collectionInfo.getDepartment().hasValue())
        {
            if (paramCollectionInfo.getDepartment() != null)
            {
                _collectionInfo.setDepartment(paramCollectionInfo.getDepartment().deepCopy());
            }
        }

        if (forceOverride || TextUtils.isEmpty(_collectionInfo.getDrawType()))
        {
            // A draw type is rejected only when the candidate is non-empty and the allowed list is
            // non-empty and lacks it. If the list holds A and B, candidate C is skipped and A is
            // copied. An empty candidate is copied as it is, which clears the live draw type under
            // forceOverride.
            boolean hasPossibleDrawTypes = _possibleDrawTypes != null && !_possibleDrawTypes.getList().isEmpty();
            boolean drawTypeInPrinciplePossible = !TextUtils.isEmpty(paramCollectionInfo.getDrawType()) && hasPossibleDrawTypes;
            boolean drawTypeActuallyPossible = !drawTypeInPrinciplePossible || _possibleDrawTypes.getCategory(paramCollectionInfo.getDrawType()) != null;

            if (drawTypeActuallyPossible)
            {
                _collectionInfo.setDrawType(paramCollectionInfo.getDrawType());
            }
        }

        // Sources follow the same acceptance rule as draw types.
        if (forceOverride || TextUtils.isEmpty(_collectionInfo.getSpecSource()))
        {
            boolean hasPossibleSources = _possibleSources != null && !_possibleSources.getList().isEmpty();
            boolean sourceInPrinciplePossible = !TextUtils.isEmpty(paramCollectionInfo.getSpecSource()) && hasPossibleSources;
            boolean sourceActuallyPossible = !sourceInPrinciplePossible || _possibleSources.getCategory(paramCollectionInfo.getSpecSource()) != null;

            if (sourceActuallyPossible)
            {
                _collectionInfo.setSpecSource(paramCollectionInfo.getSpecSource());
            }
        }

        // Runs after each copy into the live info, so the dirty flag reflects the merged result.
        checkDirty();
    }

    @PrefListAdapter(local = true)
    public void setContainerWasScanned(String containerID)
    {
        // With an ID, the loop marks the container whose ID matches, whether or not it was already
        // scanned, and then stops. Containers that don't match are skipped, and if none matches,
        // nothing changes.
        for (LabContainer labContainer : _collectionContainers)
        {
            if (!TextUtils.isEmpty(containerID))
            {
                if (labContainer.getContainerID().equals(containerID))
                {
                    labContainer.setWasScanned(true);
                    break;
                }
                continue;
            }

            // Without an ID, the first container not yet scanned is marked.
            if (!labContainer.getWasScanned())
            {
                labContainer.setWasScanned(true);
                break;
            }
        }
    }

    @PrefListAdapter(local = true)
    public boolean getAllContainersScanned()
    {
        // True when every container is scanned; an empty container list gives 0 == 0 and so counts
        // as all scanned.
        return _collectionContainers.size() == getScannedContainerCount();
    }

    @PrefListAdapter(local = true)
    public int getScannedContainerCount()
    {
        int scannedCount = 0;
        for (LabContainer container : _collectionContainers)
        {
            if (container.getWasScanned())
            {
                scannedCount++;
            }
        }

        return scannedCount;
    }

    /**
     * Marks the collection info as dirty if it differs from the server's collection info.
     */
    public void checkDirty()
    {
        // This method only ever sets the flag. A specimen that later matches the server info again
        // stays dirty as far as this code is concerned.
        if (!_collectionInfo.equals(_collectionInfo.getServerCollectionInfo()))
        {
            _collectionInfo.setDirty(true);
        }
    }

    public void restoreServerCollectionInfo()
    {
        // After the restore, the collected flag follows whether an instant is present. A server
        // info with no instant marks the specimen as not collected, so later copies go to pending
        // info.
        _collectionInfo.restoreServerInfo();
        if (_collectionInfo.getCollectionInstant() != null)
        {
            _isCollected = true;
        } else
        {
            _isCollected = false;
        }
    }
}
