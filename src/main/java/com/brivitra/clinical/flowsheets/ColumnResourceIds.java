/*
 * Holds integer resource IDs for a column's layout, item and cell views.
 */
package com.brivitra.clinical.flowsheets;

public final class ColumnResourceIds {

  public static final int layoutId = 2131623955;
  public static final int itemId = 2131624041;
  public static final int cellId = 2131624045;

}
