/*
 * The common type for MedAdminAdapter rows. The value from getType doubles as the RecyclerView
 * view type.
 */
package com.brivitra.clinical.mar.medadmin;

public interface ListItem2 {
  ItemType getType();
}
