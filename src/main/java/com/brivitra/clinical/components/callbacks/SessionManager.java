/*
 * Lets listeners register and unregister per session type, and gives the administrations for a
 * type.
 */
package com.brivitra.clinical.components.callbacks;

import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Admin;

import java.util.ArrayList;

public interface SessionManager {

    /**
     * Gets the administrations associated with the session type.
     */
    ArrayList<Admin> getCartAdmins(RoverSessionType sessionType);

    /**
     * Register and unregister take the same type and listener pair.
     */
    void registerSession(RoverSessionType sessionType, SessionSelectionListener listener);

    void unregisterSession(RoverSessionType sessionType, SessionSelectionListener listener);
}
