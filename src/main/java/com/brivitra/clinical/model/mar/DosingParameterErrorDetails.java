/*
 * What a dosing parameter check found wrong with an entered PCA value: the alert's title, the
 * entered value with its label, the ordered value with its label and the check's result.
 */
package com.brivitra.clinical.model.mar;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DosingParameterErrorDetails {
    private final String title;
    private final String enteredValueWithLabel;
    private final String orderedValueWithLabel;
    private final DosingParameterValidationResults result;

    public DosingParameterErrorDetails(String title, String enteredValueWithLabel, String orderedValueWithLabel, DosingParameterValidationResults result) {
        this.title = title;
        this.enteredValueWithLabel = enteredValueWithLabel;
        this.orderedValueWithLabel = orderedValueWithLabel;
        this.result = result;
    }

    public String getTitle() {
        return title;
    }

    public String getEnteredValueWithLabel() {
        return enteredValueWithLabel;
    }

    public String getOrderedValueWithLabel() {
        return orderedValueWithLabel;
    }

    public DosingParameterValidationResults getResult() {
        return result;
    }

    /**
     * @return the values a calculated parameter of the given type is worked out from: the other
     *         dosing parameters of the order in effect when the admin was given, one a line, each
     *         after its name when withNames; empty when the order has none.
     */
    public static String getDosingParameterCalculationDisplay(Admin admin, DosingParameterType type, DosingParameter parameter, boolean withNames) {
        DosingParameterVersion version = admin.getMedication().dosingParameterVersion(admin.getInstantAdministered());
        if (version == null) {
            return "";
        }
        List<String> lines = new ArrayList<>();
        for (DosingParameter other : version.getDosingParameters()) {
            if (other.getType() != type && !TextUtils.isEmpty(other.getAmount())) {
                lines.add(other.getDisplayText(withNames, "", null));
            }
        }
        return TextUtils.join("\n", lines);
    }
}
