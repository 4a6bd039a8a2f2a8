/*
 * One choice of a blood product list (a blood type, or an alternate product offered for a scan):
 * the value filed and the name shown.
 */
package app.donation.model;

import java.io.Serializable;

public class BloodTypeItem implements Serializable {
    private final String value;
    private final String displayName;

    public BloodTypeItem(String value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
