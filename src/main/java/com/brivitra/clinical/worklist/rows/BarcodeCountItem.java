/*
 * Holds the data for one specimen's barcode summary row. It keeps a map from each container to
 * whether that container has been checked, a collected count, the specimen, and the containers to
 * list under the summary. The adapter reads these fields to draw the count text, the icon for each
 * container and the override button.
 */
package com.brivitra.clinical.worklist.rows;

import com.brivitra.clinical.model.worklist.SpecimenContainer;
import com.brivitra.clinical.model.worklist.WorkListSpecimen;

import java.util.ArrayList;
import java.util.HashMap;

public class BarcodeCountItem implements WorkListRow {
    private HashMap<SpecimenContainer, Boolean> containerChecked = new HashMap<>();
    private int barcodeCount;
    private int collectedCount;
    private WorkListSpecimen specimen;
    private boolean expandedBarcodesShowing;
    private ArrayList<SpecimenContainer> containers;

    public BarcodeCountItem(HashMap<SpecimenContainer, Boolean> containerChecked, int specimenCount, WorkListSpecimen specimen, ArrayList<SpecimenContainer> containers) {
        this.containerChecked = containerChecked;
        // The total is the number of map entries, not the size of the containers list. The
        // expanded flag is copied from the specimen here, so a later change on the specimen only
        // shows once a new item is built.
        this.barcodeCount = containerChecked.size();
        this.collectedCount = specimenCount;
        this.specimen = specimen;
        this.expandedBarcodesShowing = specimen.isExpandedBarcodesShowing();
        this.containers = containers;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.BARCODE_COUNT;
    }

    public int getBarcodeCount() {
        return barcodeCount;
    }

    public HashMap<SpecimenContainer, Boolean> getCheckedContainers() { return containerChecked; }
    public ArrayList<SpecimenContainer> getContainers() { return containers; }
    public WorkListSpecimen getSpecimen() { return this.specimen; }
    public int getCollectedCount() { return this.collectedCount; }
    public boolean isExpandedBarcodesShowing() { return this.expandedBarcodesShowing; }
}
