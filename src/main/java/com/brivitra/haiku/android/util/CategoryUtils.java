/*
 * Lookups over lists of categories.
 */
package com.brivitra.haiku.android.util;

import com.brivitra.core.GenericCategory;

import java.util.List;

public final class CategoryUtils {
    private CategoryUtils() {
    }

    /** The category of the list holding the value, else the fallback. */
    public static GenericCategory findByValue(List<GenericCategory> categories, String value, GenericCategory fallback) {
        for (GenericCategory category : categories) {
            if (category.getValue() != null && category.getValue().equals(value)) {
                return category;
            }
        }
        return fallback;
    }
}
