/*
 * One value parsed from a scanned or typed blood product label (unit number, product code,
 * registration number, blood group, a date, or a compound message with its parts as children),
 * as BarcodeParser returns it: its type, whether it is valid, the value and the text to show, and
 * why a DIN's check character failed.
 */
package app.donation.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParsedValue implements Serializable {
    private BarcodeType type = BarcodeType.Unknown;
    private boolean valid;
    private String value;
    private String displayValue;
    private Date date;
    private BloodType bloodType;
    private final List<ParsedValue> children = new ArrayList<>();
    private boolean missingCheckChar;
    private boolean checkCharMismatch;
    private boolean needsDefaultMode;

    public BarcodeType getType() {
        return type;
    }

    public void setType(BarcodeType type) {
        this.type = type;
    }

    /**
     * @return the family of the parsed type.
     */
    public BarcodeType2 getBarcodeType() {
        return type.getFamily();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean hasErrors() {
        return !valid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BloodType getBloodType() {
        return bloodType;
    }

    public void setBloodType(BloodType bloodType) {
        this.bloodType = bloodType;
    }

    public List<ParsedValue> getChildren() {
        return children;
    }

    public void addChild(ParsedValue child) {
        children.add(child);
    }

    /**
     * @return the first part of a compound barcode that is of the given type; null when none is.
     */
    public ParsedValue getPart(BarcodeType type) {
        for (ParsedValue child : children) {
            if (child.getType() == type) {
                return child;
            }
        }
        return null;
    }

    public boolean hasPart(BarcodeType type) {
        return getPart(type) != null;
    }

    public boolean isMissingCheckChar() {
        return missingCheckChar;
    }

    public void setMissingCheckChar(boolean missing) {
        missingCheckChar = missing;
    }

    public boolean isCheckCharMismatch() {
        return checkCharMismatch;
    }

    public void setCheckCharMismatch(boolean mismatch) {
        checkCharMismatch = mismatch;
    }

    public boolean needsDefaultMode() {
        return needsDefaultMode;
    }

    public void setNeedsDefaultMode(boolean needs) {
        needsDefaultMode = needs;
    }
}
