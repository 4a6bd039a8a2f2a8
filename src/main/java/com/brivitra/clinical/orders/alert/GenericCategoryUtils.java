/*
 * Null-safe check that a GenericCategory holds a value with visible text.
 */
package com.brivitra.clinical.orders.alert;

import com.brivitra.core.GenericCategory;

import kotlin.text.StringsKt;

public final class GenericCategoryUtils
{
    public static final boolean hasValue(GenericCategory genericCategory)
    {
        return (isNonBlankValue(genericCategory));
    }

    private static final boolean isNonBlankValue(GenericCategory genericCategory)
    {
        // Returns false for a null category, a null value, or a value such as "  " made only of
        // whitespace; "x" gives true.
        return
                genericCategory != null &&
                genericCategory.getValue() != null &&
                !StringsKt.isBlank(genericCategory.getValue());
    }
}
