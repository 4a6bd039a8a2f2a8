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
    /**
     * How the page got the value: scanned, from the blood bank's lookup; whether it is ISBT 128,
     * and whether the unit number may be scanned again.
     */
    private boolean scanned;
    private boolean fromLookup;
    private boolean isbt;
    private boolean rescanAllowed;

    public FieldModel() {
    }

    /**
     * A copy of the field's state, so the page and a saved blood state do not share it.
     */
    public FieldModel(FieldModel other) {
        value = other.value;
        selectedValue = other.selectedValue;
        bloodType = other.bloodType;
        date = other.date;
        includesTime = other.includesTime;
        displayType = other.displayType;
        lockState = other.lockState;
        requirementMode = other.requirementMode;
        valid = other.valid;
        editable = other.editable;
        readOnly = other.readOnly;
        modified = other.modified;
        scanned = other.scanned;
        fromLookup = other.fromLookup;
        isbt = other.isbt;
        rescanAllowed = other.rescanAllowed;
    }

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

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public boolean isFromLookup() {
        return fromLookup;
    }

    public void setFromLookup(boolean fromLookup) {
        this.fromLookup = fromLookup;
    }

    public void setIsbt(boolean isbt) {
        this.isbt = isbt;
    }

    public boolean isRescanAllowed() {
        return rescanAllowed;
    }

    public void setRescanAllowed(boolean rescanAllowed) {
        this.rescanAllowed = rescanAllowed;
    }

    /**
     * @return whether the value is fixed by the page's settings (the field cannot be changed).
     */
    public boolean isPreset() {
        return lockState == LockState.DisabledNoLock || lockState == LockState.DisabledLock;
    }

    /**
     * @return whether the value was confirmed: scanned or given by the blood bank.
     */
    public boolean isConfirmed() {
        return scanned || fromLookup;
    }

    /**
     * A scan matched the (default) value: it is now scanned and locked to it.
     */
    public void markLocked() {
        scanned = true;
        lockState = LockState.EnabledLock;
    }
}
