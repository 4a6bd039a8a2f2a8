/*
 * What a MAR action does, whatever the patient's settings name it (an Action's Mapping): its value
 * is the number the server keys the action by, in declaration order.
 */
package com.brivitra.clinical.model.mar;

public enum ActionType {
    Given, NewBag, Restarted, RateChange, RateVerify, Held, AutomaticallyHeld, Refused, Missed,
    AlternativeGiven, Void, Pending, Stopped, Paused, MARHold, MARUnhold, Due, Other;

    public Integer getValue() {
        return ordinal() + 1;
    }
}
