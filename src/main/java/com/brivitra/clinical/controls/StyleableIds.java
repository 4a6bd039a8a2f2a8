/*
 * Constants for enum-style attribute values and arrays of attribute ids. Each group restarts at 0,
 * so mode, position and size constants share numbers and only make sense within their own group.
 * Each int array lists attribute ids for obtainStyledAttributes, and the returned TypedArray holds
 * each value at that attribute's position in the array.
 */
package com.brivitra.clinical.controls;

public final class StyleableIds {

    // region Enums & Flags
    public static final int
        modeNone = 0,
        modeRecommended = 1,
        modeRequired = 2,
        positionStart = 0,
        positionTop = 1,
        positionEnd = 2,
        positionBottom = 3,
        sizeSmall = 0,
        sizeMedium = 1,
        sizeLarge = 2,
        sizeExtraLarge = 3,
        sizeHuge = 4,
        sizeMax = 5,
        sizeFull = 6;
    // endregion

    // region Styleable Attribute Indices Array Definitions
    public static final int[] labelAttrs = new int[]{2130968634, 2130969310, 2130969331};
    public static final int[] buttonAttrs = new int[]{2130968707, 2130968726, 2130968863, 2130968876};
    public static final int[] maxHeightAttrs = new int[]{2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476};
    // endregion
}
