/*
 * How each list type is shown: the message of its empty list and the key of its section.
 */
package com.brivitra.clinical.solberen.view.adapter;

import solberen.StringResources;
import solberen.summary.lists.sections.types.ListType;

/**
 * Each constant pairs one ListType with the string resource id of the message its empty list
 * shows.
 */
public enum ListTypeDisplay {
    Results(ListType.Results, StringResources.resultsEmpty),
    Encounters(ListType.Encounters, StringResources.encountersEmpty);

    private final ListType listType;
    private final int emptyTitleRes;

    ListTypeDisplay(ListType listType, int emptyTitleRes) {
        this.listType = listType;
        this.emptyTitleRes = emptyTitleRes;
    }

    /**
     * Compares each constant's list type by identity in declaration order and returns the first
     * match; a list type with no constant here, such as null, throws IllegalArgumentException
     * instead of returning null.
     */
    public static ListTypeDisplay fromListType(ListType listType) {
        for (ListTypeDisplay display : values()) {
            if (display.listType == listType) {
                return display;
            }
        }
        throw new IllegalArgumentException("No display for " + listType);
    }

    public int getEmptyTitleRes() {
        return emptyTitleRes;
    }

    /**
     * The section key is the list type's enum name, for example "Results", so renaming a ListType
     * constant changes the key.
     */
    public String getUniqueStringForSection() {
        return listType.name();
    }
}
