/*
 * A database record as lists and searches show it: its INI (record type), id, display name and an
 * optional subtitle. Two records are equal when INI and id are.
 */
package com.brivitra.core;

import java.io.Serializable;
import java.util.Objects;

/**
 * Exposes a record through SearchableItem so a search dialog can list it beside other items.
 * Identity is the pair INI and recordID; displayName and subtitle play no part in equals or
 * hashCode.
 */
public class Record implements SearchableItem, Serializable {
    private String INI;
    private String recordID;
    private String displayName;
    private String subtitle;

    public Record() {
    }

    public Record(String ini, String recordID, String displayName) {
        this.INI = ini;
        this.recordID = recordID;
        this.displayName = displayName;
    }

    /**
     * Copies only the three SearchableItem values, so the subtitle stays null. A GenericCategory
     * passed in yields an empty INI, since that class returns an empty string for it.
     */
    public static Record fromSearchableItem(SearchableItem item) {
        return new Record(item.getSearchableItemINI(), item.getSearchableItemID(), item.getSearchableItemTitle());
    }

    public String getINI() {
        return INI;
    }

    public void setINI(String ini) {
        this.INI = ini;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getSearchableItemID() {
        return recordID;
    }

    @Override
    public String getSearchableItemTitle() {
        return displayName;
    }

    @Override
    public String getSearchableItemINI() {
        return INI;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Record)) return false;
        final Record record = (Record) other;
        // Objects.equals lets two records match even when INI or id is null on both. hashCode
        // hashes the same two fields, so equal records share a hash.
        return Objects.equals(INI, record.INI) && Objects.equals(recordID, record.recordID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(INI, recordID);
    }
}
