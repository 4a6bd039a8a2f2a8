package com.brivitra.clinical.mar.hostcallbacks;

import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.PendingAdmin;

import java.util.ArrayList;

/**
 * The host interface for the pending admins dialog and its list
 */
public interface PendingAdminsHost extends IMarHost {

    /**
     * Register a listener for host callbacks
     *
     * @param listener The listener for callbacks from the host
     */
    void setListener(PendingAdminsListener listener);

    /**
     * Cancel a selection operation - dismiss the dialog and run other clean-up tasks
     */
    void cancelSelection();

    /**
     * Pass selected pending actions back to the host
     *
     * @param pendingAdmins The pending actions
     */
    void returnSelectedAdmins(ArrayList<PendingAdmin> pendingAdmins);
}
