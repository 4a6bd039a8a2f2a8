/*
 * Four data requirement levels coded 0 to 3, with fromInteger mapping a code back to its constant.
 */
package com.brivitra.clinical.model;

import com.brivitra.util.ValueHolder;

public enum DataRequirement implements ValueHolder<Integer> {
    None(0),
    Required(1),
    Recommended(2),
    Hidden(3);

    private final int _value;

    DataRequirement(int dataRequirement) {
        _value = dataRequirement;
    }

    /**
     * Unboxes val for the switch, so a null argument throws NullPointerException; any code outside
     * 0–3, such as 4, returns null.
     */
    public static DataRequirement fromInteger(Integer val) {
        switch (val) {
            case 0:
                return None;
            case 1:
                return Required;
            case 2:
                return Recommended;
            case 3:
                return Hidden;
        }
        return null;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
