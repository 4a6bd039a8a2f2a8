/*
 * A category entry used as a value of the clinical models (a chosen reason, route, status...).
 */
package com.brivitra.model;

import com.brivitra.core.GenericCategory;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * A GenericCategory used as a clinical-model value: built from a title and value, copied from a
 * plain category, matched by value alone, or sorted by title.
 */
public class CategoryValue extends GenericCategory {
    public CategoryValue() {
    }

    public CategoryValue(String title, String value) {
        super(value, title, title);
    }

    public static CategoryValue from(GenericCategory category) {
        // A null category maps to null, not to an empty value.
        if (category == null) return null;
        final CategoryValue value = new CategoryValue();
        value.setValue(category.getValue());
        value.setTitle(category.getTitle());
        value.setAbbreviation(category.getAbbreviation());
        return value;
    }

    public boolean hasSameValue(CategoryValue other) {
        // A null other gives false, while two entries whose values are both null count as the
        // same.
        return other != null && Objects.equals(getValue(), other.getValue());
    }

    // Orders by title, ignoring case.
    public static class CategoryValueTitleComparator implements Comparator<CategoryValue>, Serializable {
        @Override
        public int compare(CategoryValue a, CategoryValue b) {
            // A null title counts as empty, so it sorts before any non-empty title.
            final String left = a.getTitle() == null ? "" : a.getTitle();
            final String right = b.getTitle() == null ? "" : b.getTitle();
            return left.compareToIgnoreCase(right);
        }
    }
}
