/*
 * The four directions a tray can grow, each with an integer code. fromValue falls back to Down for
 * unknown codes. isVertical tells TrayLayout whether children stack in a column or a row.
 */
package com.brivitra.clinical.controls.traylayout;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum TrayDirection implements ValueHolder<Integer> {
    Up(0),
    Down(1),
    Left(2),
    Right(3);

    private int _value;

    private TrayDirection(int value) {
        _value = value;
    }

    public static TrayDirection fromValue(Integer value) {
        return EnumUtils.findByValueOrDefault(TrayDirection.class, value, Down);
    }

    public boolean isVertical() {
        return this == Up || this == Down;
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
