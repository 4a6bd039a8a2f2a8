/*
 * The volume-to-be-infused choices a pump verification offers: the ordered dose's, the entered
 * rate's and the entered dose's (text and volume), in the volume's unit.
 */
package com.brivitra.clinical.model.mar;

import android.text.TextUtils;

import com.brivitra.model.CategoryValue;

import java.io.Serializable;

public class VTBIButtons implements Serializable {
    private final String orderedDoseText;
    private final String orderedDoseVTBI;
    private final String enteredRateText;
    private final String enteredRateVTBI;
    private final String enteredDoseText;
    private final String enteredDoseVTBI;
    private final CategoryValue vTBIUnit;

    public VTBIButtons(String orderedDoseText, String orderedDoseVTBI, String enteredRateText, String enteredRateVTBI,
                       String enteredDoseText, String enteredDoseVTBI, CategoryValue vTBIUnit) {
        this.orderedDoseText = orderedDoseText;
        this.orderedDoseVTBI = orderedDoseVTBI;
        this.enteredRateText = enteredRateText;
        this.enteredRateVTBI = enteredRateVTBI;
        this.enteredDoseText = enteredDoseText;
        this.enteredDoseVTBI = enteredDoseVTBI;
        this.vTBIUnit = vTBIUnit;
    }

    public String getOrderedDoseText() { return orderedDoseText; }
    public String getOrderedDoseVTBI() { return orderedDoseVTBI; }
    public String getEnteredRateText() { return enteredRateText; }
    public String getEnteredRateVTBI() { return enteredRateVTBI; }
    public String getEnteredDoseText() { return enteredDoseText; }
    public String getEnteredDoseVTBI() { return enteredDoseVTBI; }
    public CategoryValue getVTBIUnit() { return vTBIUnit; }

    /**
     * @return whether there is any choice to offer.
     */
    public boolean hasSelectionButtons() {
        return !TextUtils.isEmpty(orderedDoseText) || !TextUtils.isEmpty(enteredRateText) || !TextUtils.isEmpty(enteredDoseText);
    }
}
