/*
 * Dimension resource IDs kept as named constants, such as the indent padding the list adapter uses
 * for nested rows.
 */
package com.brivitra.clinical.mar;

public final class DimenRes {
    public static final int ItemSpacingRes = R.dimen.epicmh_epicmhLinearRowDefaultMargin;
    public static final int ItemMarginRes = R.dimen.epicmh_formItemMargin;
    public static final int IndentPaddingRes = R.dimen.epicmh_mar_list_adapter_indent;
    public static final int DividerRes = R.dimen.epicmh_itemDividerBoldHeight;
}
