/*
 * A supply record as supply searches and pick lists return it: its manufacturer, item type, the
 * inventory locations that stock it (the first is its default), whether it contains latex, whether
 * it is stocked where the patient is, and whether the server made it from a scanned primary
 * barcode. A supply without a record ID is a one-time supply the user enters by hand.
 */
package com.brivitra.haiku.android.infrastructure.command;

import android.text.TextUtils;

import com.brivitra.core.Record;

import java.io.Serializable;
import java.util.ArrayList;

public class Supply extends Record {
    public static class Manufacturer implements Serializable {
        private String name;
        private String catalogNumber;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCatalogNumber() {
            return catalogNumber;
        }

        public void setCatalogNumber(String catalogNumber) {
            this.catalogNumber = catalogNumber;
        }
    }

    private Manufacturer manufacturer;
    private String itemType;
    private final ArrayList<Record> inventoryLocations = new ArrayList<>();
    private boolean latexProduct;
    private boolean authorizedInPatientLocation;
    private boolean createdFromPrimaryBarcode;

    public Manufacturer getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(Manufacturer manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * The manufacturer's name, or "" when the supply names none.
     */
    public String getManufacturerString() {
        return manufacturer != null && manufacturer.getName() != null ? manufacturer.getName() : "";
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public ArrayList<Record> getInventoryLocations() {
        return inventoryLocations;
    }

    public void setInventoryLocations(ArrayList<Record> locations) {
        inventoryLocations.clear();
        if (locations != null) {
            inventoryLocations.addAll(locations);
        }
    }

    /**
     * The first inventory location, or null when none stocks it.
     */
    public Record getDefaultInventoryLocation() {
        return inventoryLocations.isEmpty() ? null : inventoryLocations.get(0);
    }

    public boolean getIsLatexProduct() {
        return latexProduct;
    }

    public void setIsLatexProduct(boolean latexProduct) {
        this.latexProduct = latexProduct;
    }

    public boolean isAuthorizedInPatientLocation() {
        return authorizedInPatientLocation;
    }

    public void setAuthorizedInPatientLocation(boolean authorized) {
        authorizedInPatientLocation = authorized;
    }

    public boolean isCreatedFromPrimaryBarcode() {
        return createdFromPrimaryBarcode;
    }

    public void setCreatedFromPrimaryBarcode(boolean created) {
        createdFromPrimaryBarcode = created;
    }

    public boolean isOneTimeSupply() {
        return TextUtils.isEmpty(getRecordID());
    }

    public boolean isOneTimeSupplyWithEmptyName() {
        return isOneTimeSupply() && TextUtils.isEmpty(getDisplayName());
    }
}
