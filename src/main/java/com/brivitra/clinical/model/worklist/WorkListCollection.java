/*
 * One order's collection on the specimen collection screen: the order, task and procedure, the
 * specimen it is collected in (collections sharing a specimen ID are one group), its name, type
 * and scheduled time, and the user's progress on it (selected, scanned, barcodes scanned).
 */
package com.brivitra.clinical.model.worklist;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WorkListCollection implements Serializable {
    private String _orderID;
    private String _taskID;
    private String _procID;
    private String _specimenID;
    private String _specimenTypeID;
    private String _specimenTypeName;
    private String _nameWithoutID;
    private String _scheduledTime;
    private boolean _isDisabled;
    private boolean _isScanned;
    private boolean _isSelected;
    private String _scannedBarcode;
    private ArrayList<String> _scannedBarcodes;

    public String getOrderID() {
        return _orderID;
    }

    public String getTaskID() {
        return _taskID;
    }

    public String getProcID() {
        return _procID;
    }

    public String getSpecimenID() {
        return _specimenID;
    }

    public void setSpecimenID(String specimenID) {
        _specimenID = specimenID;
    }

    public String getSpecimenTypeID() {
        return _specimenTypeID;
    }

    public String getSpecimenTypeName() {
        return _specimenTypeName;
    }

    public String getNameWithoutID() {
        return _nameWithoutID;
    }

    public String getScheduledTime() {
        return _scheduledTime;
    }

    public boolean getIsDisabled() {
        return _isDisabled;
    }

    public boolean getIsScanned() {
        return _isScanned;
    }

    public void setIsScanned(boolean isScanned) {
        _isScanned = isScanned;
    }

    public boolean getIsSelected() {
        return _isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        _isSelected = isSelected;
    }

    public void setScannedBarcode(String scannedBarcode) {
        _scannedBarcode = scannedBarcode;
    }

    /**
     * @return the barcodes scanned for new containers of this collection's specimen, or null
     *         before the first.
     */
    public ArrayList<String> getScannedBarcodes() {
        return _scannedBarcodes;
    }

    public void addScannedBarcode(String barcode) {
        if (_scannedBarcodes == null) {
            _scannedBarcodes = new ArrayList<>();
        }
        _scannedBarcodes.add(barcode);
    }

    /**
     * @return the collections of the given ones that share this collection's specimen (this one
     *         included); a collection with no specimen ID is a group of its own.
     */
    public ArrayList<WorkListCollection> getGroupedCollectionsFromCollections(HashMap<String, WorkListCollection> collections) {
        ArrayList<WorkListCollection> group = new ArrayList<>();
        if (TextUtils.isEmpty(_specimenID)) {
            group.add(this);
            return group;
        }
        for (WorkListCollection collection : collections.values()) {
            if (_specimenID.equals(collection.getSpecimenID())) {
                group.add(collection);
            }
        }
        return group;
    }

    /**
     * Selects or deselects every collection of this one's group.
     */
    public void setSelectionForGroupedCollectionsFromCollections(HashMap<String, WorkListCollection> collections, boolean selected) {
        for (WorkListCollection collection : getGroupedCollectionsFromCollections(collections)) {
            collection.setIsSelected(selected);
        }
    }
}
