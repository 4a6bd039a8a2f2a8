/*
 * Holds the integer resource ID constants btn_favorite, subtitle and title.
 */
package com.brivitra.clinical.devicefinding;

public final class ResourceIdHolderF {
   public static final int btn_favorite = 2131231546;

   public static final int subtitle = 2131231569;

   public static final int title = 2131231570;
}
