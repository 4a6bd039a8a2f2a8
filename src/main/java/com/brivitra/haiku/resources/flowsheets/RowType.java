/*
 * The kind of a flowsheet row; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

/**
 * Kinds of flowsheet row, numbered 0 to 7 in declaration order. RowEntity's helpers test rows
 * against these, and CustomFormula counts both as read-only and as excluded from list-item
 * operations.
 */
public enum RowType implements ValueHolder<Integer> {
    Image(0),
    CustomFormula(1),
    ProgrammingPoint(2),
    LDA(3),
    Data(4),
    SelectionButtonRow(5),
    EditableRow(6),
    ReadOnlyRow(7);

    private final int _value;

    RowType(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static RowType fromValue(int value) {
        return EnumUtils.findByValue(RowType.class, value);
    }
}
