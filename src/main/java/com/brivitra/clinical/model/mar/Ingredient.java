/*
 * One ingredient (component) of a mixture medication as the MAR load gives it: the medication
 * record (ERX) it is and that medication's name.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class Ingredient implements Serializable {
    private String erxID;
    private String medName;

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
}
