/*
 * A row for one printer LabRecord. Its visible flag is fixed when the row is built, and its
 * selected flag starts false and changes through setSelected; its view type is always PRINTER.
 */
package com.brivitra.clinical.worklist.rows;

import com.brivitra.rover.printerselection.LabRecord;

public class PrinterRow implements WorkListRow {

    private boolean visible;
    private boolean selected;
    private LabRecord labRecord;

    public PrinterRow(LabRecord labRecord, boolean visible) {
        this.visible = visible;
        this.labRecord = labRecord;
    }

    public LabRecord getLabRecord() {
        return labRecord;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.PRINTER;
    }
}
