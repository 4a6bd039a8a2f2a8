/*
 * A titled section of a preference list and its entries.
 */
package com.brivitra.chargecapture.model;

import java.io.Serializable;

public class PrefListSection implements Serializable {
    private String _title;
    private PrefListItem[] _items;

    public String getTitle() {
        return _title;
    }

    public PrefListItem[] getItems() {
        return _items != null ? _items : new PrefListItem[0];
    }
}
