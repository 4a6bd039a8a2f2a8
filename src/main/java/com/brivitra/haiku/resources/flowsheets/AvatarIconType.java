/*
 * The icon an LDA shows on the body avatar, by its kind; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum AvatarIconType implements ValueHolder<Integer> {
    Unknown(0),
    Line(1),
    Drain(2),
    Airway(3),
    Wound(4),
    Misc(5),
    Therapy(6),
    WoundWithTherapy(7);

    private final int _value;

    AvatarIconType(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    public static AvatarIconType fromValue(int value) {
        return EnumUtils.findByValue(AvatarIconType.class, value);
    }

    /** Where the icon sorts among others at one spot: its place in this list. */
    public int getSortIndex() {
        return ordinal();
    }

    /** The icon of an LDA kind (an unknown kind gets Unknown). */
    public static AvatarIconType fromLdaIconType(LdaIconType type) {
        if (type == null)
            return Unknown;
        AvatarIconType icon = EnumUtils.findByValue(AvatarIconType.class, type.getValue());
        return icon == null ? Unknown : icon;
    }
}
