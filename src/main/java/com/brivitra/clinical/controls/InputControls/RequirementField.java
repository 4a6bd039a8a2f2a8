/*
 * Contract shared by GenericCategorySpinner and RoverEditText. isValid checks the current value
 * against the requirement, and setRequirement changes the requirement together with its visible
 * indicator.
 */
package com.brivitra.clinical.controls.InputControls;

import com.brivitra.clinical.model.DataRequirement;

public interface RequirementField {
    /**
     * @return true if value is either not required or meets value requirements
     * false if value is empty or invalid when requirement is Required
     */
    boolean isValid();

    /**
     * Updates the visual requirement indicator on this field to match the
     * provided {@link DataRequirement}
     *
     * @param requirement new requirement to set on this field
     */
    void setRequirement(DataRequirement requirement);
}
