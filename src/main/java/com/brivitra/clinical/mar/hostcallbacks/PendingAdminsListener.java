package com.brivitra.clinical.mar.hostcallbacks;

import com.brivitra.clinical.model.mar.PendingAdmin;

import java.util.List;

/**
 * A listener for calls made by the host fragment
 */
public interface PendingAdminsListener {

    /**
     * Called with pending admins delivered by the host
     *
     * @param pendingAdmins The pending admins
     */
    void onAdminsSelected(List<? extends PendingAdmin> pendingAdmins);
}
