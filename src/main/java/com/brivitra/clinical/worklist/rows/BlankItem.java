/*
 * A spacer row of fixed height; the adapter converts the 8 set here from dp to pixels when it
 * binds the row.
 */
package com.brivitra.clinical.worklist.rows;

public class BlankItem implements WorkListRow {
    private int spacerHeight;

    public BlankItem() {
        spacerHeight = 8;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.BLANK;
    }

    public int getSpacerHeight() {
        return spacerHeight;
    }
}
