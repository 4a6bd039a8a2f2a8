/*
 * A page that asked the MAR host to remove admins from the cart (MARHostFragment's removal with a
 * callback tag) is told when they are removed or the removal was cancelled.
 */
package com.brivitra.clinical.mar;

public interface RemoveAdminsCallback {
    void onAdminsRemoved();

    void onRemoveAdminsCancelled();
}
