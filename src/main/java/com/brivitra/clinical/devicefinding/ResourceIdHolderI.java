/*
 * Holds the integer resource ID constant txt_label_two.
 */
package com.brivitra.clinical.devicefinding;

public final class ResourceIdHolderI {
   public static final int txt_label_two = 2131623956;
}
