/*
 * The volume-to-be-infused choices the pump verification page offers as buttons: the ordered
 * dose, the entered rate and the entered dose, each a text and the volume it sends, with the
 * volume's unit (as the GetVolumeToSend reply gives them).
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
    private final CategoryValue vtbiUnit;

    public VTBIButtons(String orderedDoseText, String orderedDoseVTBI, String enteredRateText, String enteredRateVTBI,
                       String enteredDoseText, String enteredDoseVTBI, CategoryValue vtbiUnit) {
        this.orderedDoseText = orderedDoseText;
        this.orderedDoseVTBI = orderedDoseVTBI;
        this.enteredRateText = enteredRateText;
        this.enteredRateVTBI = enteredRateVTBI;
        this.enteredDoseText = enteredDoseText;
        this.enteredDoseVTBI = enteredDoseVTBI;
        this.vtbiUnit = vtbiUnit;
    }

    public String getOrderedDoseText() {
        return orderedDoseText;
    }

    public String getOrderedDoseVTBI() {
        return orderedDoseVTBI;
    }

    public String getEnteredRateText() {
        return enteredRateText;
    }

    public String getEnteredRateVTBI() {
        return enteredRateVTBI;
    }

    public String getEnteredDoseText() {
        return enteredDoseText;
    }

    public String getEnteredDoseVTBI() {
        return enteredDoseVTBI;
    }

    public CategoryValue getVTBIUnit() {
        return vtbiUnit;
    }

    /**
     * @return whether any of the three choices has a text to show as a button.
     */
    public boolean hasSelectionButtons() {
        return !TextUtils.isEmpty(orderedDoseText) || !TextUtils.isEmpty(enteredRateText) || !TextUtils.isEmpty(enteredDoseText);
    }
}
