/*
 * Integer codes for the corner where the tray and its toggle button are anchored. fromValue falls
 * back to TopRight for unknown codes, although TrayLayout itself defaults to TopLeft.
 */
package com.brivitra.clinical.controls.traylayout;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum ButtonCorner implements ValueHolder<Integer> {
    TopLeft(0),
    TopRight(1),
    BottomLeft(2),
    BottomRight(3);

    private int _value;

    private ButtonCorner(int value) {
        _value = value;
    }

    public static ButtonCorner fromValue(int value) {
        return EnumUtils.findByValueOrDefault(ButtonCorner.class, value, TopRight);
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
