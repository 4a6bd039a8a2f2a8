/*
 * A specimen object of a collection (LoadSpecimenObjects): its ID, the orders collected in it and
 * its containers, with the screen's state for it: which containers were scanned, whether the
 * container scan was overridden, and whether its barcodes are shown expanded.
 */
package com.brivitra.clinical.model.worklist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WorkListSpecimen implements Serializable {
    private String _specimenID;
    private ArrayList<String> _orderIDs;
    private ArrayList<SpecimenContainer> _specimenContainers;
    private HashMap<SpecimenContainer, Boolean> scannedContainers;
    private boolean overridden;
    private boolean expandedBarcodesShowing;

    public String getSpecimenID() {
        return _specimenID;
    }

    public ArrayList<String> getOrderIDs() {
        return _orderIDs;
    }

    public ArrayList<SpecimenContainer> getSpecimenContainers() {
        return _specimenContainers;
    }

    /**
     * @return each container of this specimen with whether it was scanned; none is at first.
     */
    public HashMap<SpecimenContainer, Boolean> getScannedContainers() {
        if (scannedContainers == null) {
            scannedContainers = new HashMap<>();
            for (SpecimenContainer container : _specimenContainers) {
                scannedContainers.put(container, false);
            }
        }
        return scannedContainers;
    }

    public void setContainerScanned(SpecimenContainer container, boolean scanned) {
        getScannedContainers().put(container, scanned);
    }

    public boolean isOverridden() {
        return overridden;
    }

    public void setOverridden(boolean overridden) {
        this.overridden = overridden;
    }

    public boolean isExpandedBarcodesShowing() {
        return expandedBarcodesShowing;
    }

    public void setExpandedBarcodesShowing(boolean expandedBarcodesShowing) {
        this.expandedBarcodesShowing = expandedBarcodesShowing;
    }
}
