/*
 * An item a search dialog lists and returns: an id, its title, and the INI (record type) it
 * belongs to.
 */
package com.brivitra.core;

public interface SearchableItem {
    String getSearchableItemID();

    String getSearchableItemTitle();

    String getSearchableItemINI();
}
