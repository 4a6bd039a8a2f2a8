/*
 * The common type for all worklist rows: each row reports a ViewType that says which kind of row
 * it is, and every row is Serializable.
 */
package com.brivitra.clinical.worklist.rows;

import java.io.Serializable;

public interface WorkListRow extends Serializable{
    ViewType getViewType();

    enum ViewType{
        HEADER,
        COLLECTION,
        DATE,
        SOURCE,
        TYPE,
        PRINTER,
        MORE_TYPE,
        MORE_SOURCE,
        BLANK,
        BARCODE_COUNT,
        COLLECTION_ERROR,
        MORE_PRINTER
    }

}
