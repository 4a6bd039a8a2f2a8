/*
 * The kind of a follow-up action an advisory offers; the server sends it as its number (the
 * declaration order).
 */
package com.brivitra.clinical.bpa.services;

import com.brivitra.util.ValueHolder;

public enum ActionType implements ValueHolder<Integer>
{
    ASYNCHRONOUS,
    IN_BASKET_MESSAGE,
    PUSH_NOTIFICATION,
    EXTENSION,
    REMOVE_HM_MODIFIER,
    ADD_HM_MODIFIER,
    TASK_TEMPLATE,
    SMARTDATA_ELEMENT,
    QUESTIONNAIRE,
    QUESTIONNAIRE_SERIES,
    ADD_PROBLEM,
    ADD_DIAGNOSIS,
    OUTPATIENT_CARE_PLAN,
    FYI,
    REMOVE_ORDER;

    @Override
    public Integer getValue()
    {
        return ordinal();
    }
}
