/*
 * Layout resource IDs for the table's header row and its data row.
 */
package com.brivitra.clinical.mar;

public final class LayoutRes {
    public final static int HeaderLayoutRes = R.layout.epicmh_table_row_mar_header;
    public final static int RowLayoutRes = R.layout.epicmh_table_row_mar;
}
