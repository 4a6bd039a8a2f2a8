/*
 * Holds the integer resource ID constants pv_panel1 and pv_panel2.
 */
package com.brivitra.clinical.devicefinding;

public final class ResourceIdHolderE {
   public static final int pv_panel1 = 2131165504;

   public static final int pv_panel2 = 2131165883;
}
