/*
 * One entry of a category list (a choice list the server defines): its stored value, the title
 * shown and an abbreviation. Two entries are equal when their values are, so a list can be
 * searched with an entry the server sent apart from it.
 */
package com.brivitra.core;

import java.io.Serializable;
import java.util.Objects;

public class GenericCategory implements SearchableItem, Serializable {
    private String value;
    private String title;
    private String abbreviation;

    public GenericCategory() {
    }

    public GenericCategory(String value, String title, String abbreviation) {
        this.value = value;
        this.title = title;
        this.abbreviation = abbreviation;
    }

    // A category with the item's id as its value and its title as title and abbreviation.
    public static GenericCategory fromSearchableItem(SearchableItem item) {
        if (item instanceof GenericCategory) {
            final GenericCategory category = (GenericCategory) item;
            return new GenericCategory(category.value, category.title, category.abbreviation);
        }
        return new GenericCategory(item.getSearchableItemID(), item.getSearchableItemTitle(), item.getSearchableItemTitle());
    }

    // The value as a number; -1 when it is missing or not a number.
    public static int getIntValue(GenericCategory category) {
        try {
            return Integer.parseInt(category.getValue().trim());
        }
        catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    @Override
    public String getSearchableItemID() {
        return value;
    }

    @Override
    public String getSearchableItemTitle() {
        return title;
    }

    @Override
    public String getSearchableItemINI() {
        return "";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GenericCategory && Objects.equals(value, ((GenericCategory) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return title;
    }
}
