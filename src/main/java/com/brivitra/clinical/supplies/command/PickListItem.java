/*
 * Holds one pick list entry: a Supply plus its serial, lot, expiration, unique identifier, used
 * and wasted counts, location, comment and documenting details. The count setters cap values at
 * maxCount, and addCounts merges one item's counts and scanned flag into another through those
 * setters. equals and hashCode depend on the supply and its tracking fields, not on counts or
 * comments. As a result, two entries for the same tracked supply compare equal and can be merged.
 * Several local getters derive display strings or the expired state on demand.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.clinical.supplies.SupplyHolder;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.core.GenericCategory;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.command.Supply;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Represents a pick list item.
 *
 * This implementation limits max usages to 999.
 */
@TransportClass(name = "Epic.Mobile.Supplies.PickListItem")
public final class PickListItem implements Serializable, SupplyHolder {

    /**
     * This is an upper cap only. The setters clamp larger values to 999, but negative values pass
     * through unchanged.
     */
    private static final int maxCount = 999;

    public static final Companion Companion = new Companion();

    // serialized properties
    private String serialNumber = "";
    /**
     * The string fields start as empty strings rather than null, and hashCode depends on this when
     * it calls their hashCode directly.
     */
    private String lotNumber = "";
    /**
     * Null means the item has no expiration, and isExpired then returns false.
     */
    private Date expirationDate;
    private String uniqueSupplyIdentifier = "";
    private String pckId = "";

    private Date timestamp;
    public Date getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(Date value) {
        timestamp = value;
    }

    private boolean scanned;
    public boolean getScanned() {
        return scanned;
    }
    public void setScanned(boolean value) {
        scanned = value;
    }

    private Supply supply;

    private String lineIdentifier = "";
    public String getLineIdentifier() {
        return lineIdentifier;
    }
    public void setLineIdentifier(String value) {
        lineIdentifier = value;
    }

    private String documentingUser = "";
    public String getDocumentingUser() {
        return documentingUser;
    }
    public void setDocumentingUser(String value) {
        documentingUser = value;
    }

    private GenericCategory reasonSupplyWasWasted;
    public GenericCategory getReasonSupplyWasWasted() {
        return reasonSupplyWasWasted;
    }
    public void setReasonSupplyWasWasted(GenericCategory value) {
        reasonSupplyWasWasted = value;
    }

    @TransportField(
            local = true
    )
    public String getReasonSupplyWasWastedString() {
        // Falls back to "" when no reason is set or its toString returns null, so callers never
        // receive null.
        GenericCategory reason = reasonSupplyWasWasted;
        String s;
        if (reason != null) {
            s = reason.toString();
            if (s != null)
                return s;
        }

        return "";
    }

    private Record department;
    public Record getDepartment() {
        return department;
    }
    public void setDepartment(Record value) {
        department = value;
    }

    private int numberUsed;
    public int getNumberUsed() {
        return numberUsed;
    }
    public void setNumberUsed(int value) {
        // For example, setNumberUsed(1500) stores 999, while setNumberUsed(-3) stores -3.
        numberUsed = Math.min(value, PickListItem.maxCount);
    }

    private int numberWasted;
    public int getNumberWasted() {
        return numberWasted;
    }
    public void setNumberWasted(int value) {
        numberWasted = Math.min(value, PickListItem.maxCount);
    }

    private String comment = "";
    public String getComment() {
        return comment;
    }
    public void setComment(String value) {
        comment = value;
    }

    private Record inventoryLocation;
    public Record getInventoryLocation() {
        return inventoryLocation;
    }
    public void setInventoryLocation(Record value) {
        inventoryLocation = value;
    }

    private Date lastEditedTime;
    public Date getLastEditedTime() {
        return lastEditedTime;
    }
    public void setLastEditedTime(Date value) {
        lastEditedTime = value;
    }

    @TransportField(
            local = true
    )
    public String getManufacturerString() {
        // This delegates to the supply, so it needs a non-null supply. The no-argument constructor
        // installs a new Supply, so items built that way always have one.
        return getSupply().getManufacturerString();
    }

    @TransportField(
            local = true
    )
    public String getInventoryLocationString() {
        // Uses the same fallback as the waste reason: the location's display name, or "" when
        // there is no location or no name.
        Record location = inventoryLocation;
        String displayName;
        if (location != null) {
            displayName = location.getDisplayName();
            if (displayName != null)
                return displayName;
        }

        return "";
    }

    @TransportField(
            local = true
    )
    public boolean isExpired() {
        if (expirationDate == null) {
            return false;
        }
        Date currentDate = new Date();
        // after is strict, so an item whose expiration equals the current instant is not yet
        // counted as expired.
        return currentDate.after(expirationDate);
    }

    private boolean allowEdit = true;
    public boolean getAllowEdit() {
        return allowEdit;
    }
    public void setAllowEdit(boolean value) {
        allowEdit = value;
    }

    public PickListItem() {
        // Starts with an empty Supply so that getSupply and the methods built on it have an object
        // even before any fields are filled in.
        setSupply(new Supply());
    }

    public PickListItem(Supply supply) {
        setSupply(supply);
        // An item built from a supply starts with one use, while the no-argument constructor
        // leaves the count at zero.
        this.setNumberUsed(1);
    }

    /**
     * Gets the supply with which this pick list item is associated.
     * @return A Supply.
     */
    @Override
    public Supply getSupply() {
        return supply;
    }

    public void setSupply(Supply supply) {
        this.supply = supply;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        serialNumber = value;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public void setLotNumber(String value) {
        lotNumber = value;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date value) {
        expirationDate = value;
    }

    public String getUniqueSupplyIdentifier() {
        return uniqueSupplyIdentifier;
    }

    public void setUniqueSupplyIdentifier(String value) {
        uniqueSupplyIdentifier = value;
    }

    public String getPckId() {
        return pckId;
    }

    public void setPckId(String value) {
        pckId = value;
    }

    /**
     * Adds an item's counts to this item's counts.
     * @param itemToAddFrom A pick list item.
     */
    public final void addCounts(PickListItem itemToAddFrom) {
        // Going through the setters keeps the cap in force: 600 used plus 500 used becomes 999,
        // and the excess is dropped. Wasted counts are capped the same way on the next line.
        this.setNumberUsed(numberUsed + itemToAddFrom.numberUsed);
        this.setNumberWasted(numberWasted + itemToAddFrom.numberWasted);
        // Scanned should pollinate
        scanned = scanned || itemToAddFrom.scanned;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PickListItem)) {
            return false;
        } else {
            PickListItem item = (PickListItem)other;
            // XOR with true inverts the equals result, so each branch returns false as soon as one
            // field differs. The used and wasted counts, comment, documenting user, department and
            // edit flag are never compared.
            if (Objects.equals(serialNumber, item.serialNumber) ^ true) {
                return false;
            } else if (Objects.equals(lotNumber, item.lotNumber) ^ true) {
                return false;
            } else if (Objects.equals(expirationDate, item.expirationDate) ^ true) {
                return false;
            } else if (Objects.equals(uniqueSupplyIdentifier, item.uniqueSupplyIdentifier) ^ true) {
                return false;
            } else if (Objects.equals(pckId, item.pckId) ^ true) {
                return false;
            } else if (Objects.equals(timestamp, item.timestamp) ^ true) {
                return false;
            } else if (Objects.equals(inventoryLocation, item.inventoryLocation) ^ true) {
                return false;
            } else if (Objects.equals(getSupply().getDefaultInventoryLocation(), item.getSupply().getDefaultInventoryLocation()) ^ true) {
                return false;
            } else {
                return Objects.equals(getSupply(), item.getSupply());
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using 31 as the multiplier, with null
        // Dates and Records hashing as 0. The supply's hash is added last, outside the
        // multipliers, so equal items always get equal hashes.
        return getSupply().hashCode() + 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * serialNumber.hashCode() + lotNumber.hashCode()) + (expirationDate != null ? expirationDate.hashCode() : 0)) + uniqueSupplyIdentifier.hashCode()) + pckId.hashCode()) + (timestamp != null ? timestamp.hashCode() : 0)) + (inventoryLocation != null ? inventoryLocation.hashCode() : 0)) + (getSupply().getDefaultInventoryLocation() != null ? getSupply().getDefaultInventoryLocation().hashCode() : 0));
    }

    /**
     * An empty holder with a private constructor, so the static Companion field is its only
     * instance.
     */
    public static final class Companion {

        private Companion() { }
    }
}
