/*
 * An error row with a title and detail text, drawn in the same card layout and padding as
 * collection rows.
 */
package com.brivitra.clinical.worklist.rows;

public class CollectionErrorItem extends RowItem {
    public CollectionErrorItem(String title, String subtitle, boolean first, boolean last) {
        super(title, subtitle, first, last);
    }

    @Override
    public ViewType getViewType() {
        return ViewType.COLLECTION_ERROR;
    }
}
