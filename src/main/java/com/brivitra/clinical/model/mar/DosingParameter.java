/*
 * One dosing parameter of a PCA order or admin (bolus dose, basal rate, lockout, ...): its amount
 * and unit, its display names, and the validation results already seen (as bit flags of
 * DosingParameterValidationResults).
 */
package com.brivitra.clinical.model.mar;

import android.text.TextUtils;

import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.model.CategoryValue;

import java.io.Serializable;

public class DosingParameter implements Serializable {
    private DosingParameterType type;
    private String displayName;
    private String amount;
    private CategoryValue unit;
    private String unitDisplayName;
    private String simplifiedUnitDisplayName;
    private DosingParameterSimplificationStatus isSimplified = DosingParameterSimplificationStatus.NotSimplified;
    private int seenAlerts;
    private int numberOfDecimalPlaces;

    public DosingParameterType getType() {
        return type;
    }

    public void setType(DosingParameterType type) {
        this.type = type;
    }

    public AdminFieldType getAdminFieldType() {
        return type == null ? null : AdminFieldType.valueOf(type.name());
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public CategoryValue getUnit() {
        return unit;
    }

    public void setUnit(CategoryValue unit) {
        this.unit = unit;
    }

    public String getUnitDisplayName() {
        return unitDisplayName;
    }

    public String getSimplifiedUnitDisplayName() {
        return simplifiedUnitDisplayName;
    }

    public DosingParameterSimplificationStatus getIsSimplified() {
        return isSimplified;
    }

    /**
     * @return how many decimal places the parameter's amount is entered with.
     */
    public int getNumberOfDecimalPlaces() {
        return numberOfDecimalPlaces;
    }

    public int getSeenAlerts() {
        return seenAlerts;
    }

    public void setSeenAlerts(int seenAlerts) {
        this.seenAlerts = seenAlerts;
    }

    public CategoryMeasurable getMeasurable() {
        return new CategoryMeasurable(amount, unit);
    }

    /**
     * @return the parameter's amount and unit ("2 mg"), after its name ("Bolus: 2 mg") when
     *         withName; the fallback when it has no amount.
     */
    public String getDisplayText(boolean withName, String fallback, DateFormatter formatter) {
        String value = TextUtils.isEmpty(amount) ? fallback : new MeasurableLocalizer(formatter).getLocalization(getMeasurable());
        return withName && !TextUtils.isEmpty(displayName) ? displayName + ": " + value : value;
    }
}
