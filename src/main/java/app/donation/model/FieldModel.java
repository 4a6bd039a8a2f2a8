/*
 * The state of one field of a blood product's details page as its field view shows and edits it:
 * the entered value (text, chosen item, blood type or date), how the field shows (hidden,
 * available, required), its lock state and requirement, and whether it is valid, editable,
 * read-only or changed by the user.
 */
package app.donation.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class FieldModel implements Serializable {
    private String value;
    private String selectedValue;
    private BloodType bloodType;
    private Date date;
    private boolean includesTime;
    private FieldVisibility displayType = FieldVisibility.Available;
    private LockState lockState = LockState.EnabledNoLock;
    private RequirementMode requirementMode = RequirementMode.NotRequired;
    private boolean valid = true;
    private boolean editable = true;
    private boolean readOnly;
    private boolean modified;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public BloodType getBloodType() {
        return bloodType;
    }

    public void setBloodType(BloodType bloodType) {
        this.bloodType = bloodType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean includesTime() {
        return includesTime;
    }

    public void setIncludesTime(boolean includesTime) {
        this.includesTime = includesTime;
    }

    public FieldVisibility getDisplayType() {
        return displayType;
    }

    public void setDisplayType(FieldVisibility displayType) {
        this.displayType = displayType;
    }

    public FieldVisibility getVisibility() {
        return displayType;
    }

    public LockState getLockState() {
        return lockState;
    }

    public void setLockState(LockState lockState) {
        this.lockState = lockState;
    }

    public RequirementMode getRequirementMode() {
        return requirementMode;
    }

    public void setRequirementMode(RequirementMode requirementMode) {
        this.requirementMode = requirementMode;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * @return whether the field holds an entered value, choice, blood type or date.
     */
    public boolean isPopulated() {
        return !TextUtils.isEmpty(value) || !TextUtils.isEmpty(selectedValue) || bloodType != null || date != null;
    }

    /**
     * Empties the entered value, choice, blood type and date.
     */
    public void clear() {
        value = null;
        selectedValue = null;
        bloodType = null;
        date = null;
    }
}
