package com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps;

import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetail;
import com.brivitra.clinical.model.DataRequirement;

/**
 * Interface for view holders that hold MAR admin pertaining UI elements, will keep track of if the
 * field is selected or is in a required or recommended state.
 *
 * @param <T> the detail type that this view holder can handle
 */
public interface AdminFieldView<T extends AdminDetail> {

    /**
     * Gets if this view holder is selected
     *
     * @return true, if this view holder is selected, false otherwise
     */
    boolean isSelected();

    /**
     * Sets if this view holder is enabled or not
     *
     * @param isEnabled true, to enable, false to disable
     */
    void setEnabled(boolean isEnabled);

    /**
     * Sets if this view holder is selected or not
     *
     * @param isSelected true, to select, false to unselect
     */
    void setSelected(boolean isSelected);

    /**
     * Gets the requirement level of this view holder
     *
     * @return the requirement level
     */
    DataRequirement getRequirement();

    /**
     * Sets the requirement level of this view holder
     *
     * @param requirement the requirement level to set
     */
    void setRequirement(DataRequirement requirement);

    /**
     * Refreshes the data of this view
     */
    void refresh();

    /**
     * Resets the data of this view
     */
    void reset();
}
