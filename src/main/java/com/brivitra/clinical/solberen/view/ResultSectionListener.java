/*
 * Told when an item of a sectioned list is tapped, with the list type of its section. The adapters
 * report a tap as onResultClicked, which is the same selection.
 */
package com.brivitra.clinical.solberen.view;

public interface ResultSectionListener<K, T> {
    void onItemSelected(K type, T item);

    default void onResultClicked(K type, T item) {
        onItemSelected(type, item);
    }
}
