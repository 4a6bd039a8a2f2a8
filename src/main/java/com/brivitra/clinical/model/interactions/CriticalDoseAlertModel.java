/*
 * A critical dose alert: the ordered dose against the recommended maximum (of one dose, or of
 * doses over a period), its subtitle, further dose warnings, and the pharmacy alert it stands for.
 */
package com.brivitra.clinical.model.interactions;

import com.brivitra.clinical.model.mar.Dose;

import java.io.Serializable;
import java.util.ArrayList;

public class CriticalDoseAlertModel implements Serializable {
    private Dose recommendedMaxDose;
    private Dose orderedDose;
    private String subtitle;
    private boolean isSingleDose;
    private ArrayList<String> additionalDoseWarnings;
    private RxAlert criticalAlert;

    public Dose getRecommendedMaxDose() {
        return recommendedMaxDose;
    }

    public Dose getOrderedDose() {
        return orderedDose;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isSingleDose() {
        return isSingleDose;
    }

    public ArrayList<String> getAdditionalDoseWarnings() {
        return additionalDoseWarnings;
    }

    public RxAlert getCriticalAlert() {
        return criticalAlert;
    }
}
