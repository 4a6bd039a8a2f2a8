/*
 * A MAR action (given, held, stopped, ...) as the patient's MAR settings list it: a category entry
 * (value and title) with whether documenting it completes a dose.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.model.CategoryValue;

import java.util.List;
import java.util.Map;

public class Action extends CategoryValue {
    private boolean decrementDose;
    private boolean isGiven;

    /**
     * @return whether this action documents the medication as given.
     */
    public boolean isGiven() {
        return isGiven;
    }

    /**
     * @return whether documenting this action uses up (completes) a dose of the order.
     */
    public boolean getDecrementDose() {
        return decrementDose;
    }

    /**
     * An alert overridden with this action asks for a reason unless the action is excluded from
     * override reasons for this alert's type.
     *
     * @param excludeActions the alert types each action (by value) needs no override reason for
     */
    public boolean requiresOverrideReason(Map<String, ? extends List<AlertType>> excludeActions, AlertType alertType) {
        List<AlertType> excludedTypes = excludeActions != null ? excludeActions.get(getValue()) : null;
        return excludedTypes == null || !excludedTypes.contains(alertType);
    }
}
