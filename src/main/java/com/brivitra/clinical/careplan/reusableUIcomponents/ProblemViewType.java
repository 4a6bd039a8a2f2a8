/*
 * Numbers the two row kinds of a problem list, a priority label and a problem, so they can be
 * stored as integers and mapped back.
 */
package com.brivitra.clinical.careplan.reusableUIcomponents;

import com.brivitra.util.ValueHolder;

public enum ProblemViewType implements ValueHolder<Integer> {
    PROBLEM_PRIORITY_LABEL(0),
    PROBLEM(1);

    private final int _value;

    private ProblemViewType(int val) {
        this._value = val;
    }

    public static ProblemViewType fromInteger(int i) {
        switch (i) {
            case 0:
                return PROBLEM_PRIORITY_LABEL;
            case 1:
                return PROBLEM;
            // Any other number gives null, so callers must check the result.
            default:
                return null;
        }
    }

    @Override
    public Integer getValue() {
        return this._value;
    }
}
