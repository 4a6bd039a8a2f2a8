/*
 * Holds the integer resource ID constant layout_activity_favorites.
 */
package com.brivitra.clinical.devicefinding;

public final class ResourceIdHolderD {
   public static final int layout_activity_favorites = 2130968928;
}
