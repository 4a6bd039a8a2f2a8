/*
 * The kind of an LDA (line, drain, airway, wound, ...), as the server sends its number; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum LdaIconType implements ValueHolder<Integer> {
    Unknown(0),
    Line(1),
    Drain(2),
    Airway(3),
    Wound(4),
    Misc(5),
    Therapy(6),
    WoundWithTherapy(7);

    private final int _value;

    LdaIconType(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static LdaIconType fromValue(int value) {
        return EnumUtils.findByValue(LdaIconType.class, value);
    }

    /** The avatar icon of this kind. */
    public AvatarIconType getAvatarIconType() {
        return AvatarIconType.fromLdaIconType(this);
    }
}
