/*
 * One ingredient (component) of a mixture medication as the MAR load gives it: the medication
 * record (ERX) it is and that medication's name.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class Ingredient implements Serializable {
    private String erxID;
    private String medName;
    private String adminDose;
    private String adminAmount;
    private boolean selected;
    private ComponentScanData componentScanData;
    private String type;
    private String dose;
    private String rate;
    private String primaryDisplayText;
    private String secondaryDisplayText;

    public Ingredient() {
    }

    /**
     * A fresh copy of an order's ingredient for one admin: same medication, dose and amount, not
     * selected and not scanned.
     */
    public Ingredient(Ingredient other) {
        this.erxID = other.erxID;
        this.medName = other.medName;
        this.adminDose = other.adminDose;
        this.adminAmount = other.adminAmount;
    }

    /**
     * @return what the component scan that claimed this ingredient found; null before one did.
     */
    public ComponentScanData getComponentScanData() {
        return componentScanData;
    }

    public void setComponentScanData(ComponentScanData componentScanData) {
        this.componentScanData = componentScanData;
    }

    /**
     * Forgets the ingredient's component scan and its selection.
     */
    public void clearComponentScanData() {
        componentScanData = null;
        selected = false;
    }

    public String getErxID() {
        return erxID;
    }

    public String getMedName() {
        return medName;
    }

    /**
     * @return the name the ingredient is shown with.
     */
    public String getDisplayName() {
        return medName;
    }

    /**
     * @return the dose of this ingredient given with the admin, as written.
     */
    public String getAdminDose() {
        return adminDose;
    }

    /**
     * @return the amount (volume) of this ingredient given with the admin, as written.
     */
    public String getAdminAmount() {
        return adminAmount;
    }

    /**
     * @return whether the ingredient is chosen (scanned or picked) for the admin.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getType() { return type; }
    public String getDose() { return dose; }
    public String getRate() { return rate; }
    public String getPrimaryDisplayText() { return primaryDisplayText; }
    public String getSecondaryDisplayText() { return secondaryDisplayText; }

    /**
     * @return whether a component scan claimed this ingredient.
     */
    public boolean isScanned() {
        return getComponentScanData() != null;
    }
}
