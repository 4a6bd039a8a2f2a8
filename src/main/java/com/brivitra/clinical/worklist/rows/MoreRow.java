/*
 * A row that maps its MoreKind to the matching view type: Printer gives MORE_PRINTER, Src gives
 * MORE_SOURCE and Type gives MORE_TYPE.
 */
package com.brivitra.clinical.worklist.rows;

import com.brivitra.clinical.model.DataRequirement;

public class MoreRow implements WorkListRow {

    private MoreKind moreKind;

    public MoreRow(MoreKind moreKind, DataRequirement requirement) {
        this.moreKind = moreKind;
    }

    @Override
    public ViewType getViewType() {
        if(moreKind == MoreKind.Printer) {
            return ViewType.MORE_PRINTER;
        }
        if(moreKind == MoreKind.Src){
            return ViewType.MORE_SOURCE;
        }
        if(moreKind == MoreKind.Type){
            return ViewType.MORE_TYPE;
        }
        // Reached only when moreKind is null, since the three checks above cover every MoreKind
        // value.
        return null;
    }

    public enum MoreKind{
        Type, Src, Printer
    }

}
