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
}
