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
    private ActionType mapping;
    private boolean disablesDoseRateDuration;
    private boolean requireScan;
    private boolean skipDualSignOff;
    private boolean isAllowedForAcceptMARBPA;
    private boolean requireReason;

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

    /**
     * @return what the action does (its Mapping), Other when the server gave none.
     */
    public ActionType getMapping() {
        return mapping != null ? mapping : ActionType.Other;
    }

    /**
     * @return whether documenting this action leaves dose, rate and duration out.
     */
    public boolean disablesDoseRateDuration() {
        return disablesDoseRateDuration;
    }

    public boolean getRequireScan() {
        return requireScan;
    }

    public boolean getSkipDualSignOff() {
        return skipDualSignOff;
    }

    public boolean isAllowedForAcceptMARBPA() {
        return isAllowedForAcceptMARBPA;
    }

    /**
     * @return whether the action documents an administration (the med given, a bag, a rate).
     */
    public boolean isAdministrationAction() {
        switch (getMapping()) {
            case Given: case NewBag: case Restarted: case RateChange: case RateVerify:
                return true;
            default:
                return isGiven;
        }
    }

    public boolean isMARHoldUnholdAction() {
        return getMapping() == ActionType.MARHold || getMapping() == ActionType.MARUnhold;
    }

    public boolean isMARUnholdAction() {
        return getMapping() == ActionType.MARUnhold;
    }

    /**
     * @return whether documenting this action asks for a reason.
     */
    public boolean getRequireReason() {
        return requireReason;
    }
}
