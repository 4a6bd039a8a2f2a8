/*
 * The activity that holds the MAR-type sessions: it removes administrations from a session's cart,
 * dropping their rx locks and telling the server through RemoveAdmins when a context is given.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.communication.CallContext;

import java.util.List;

public interface IMarSessionHolder {

    /**
     * @return true if admins were removed, false if the list is empty or there is no session.
     */
    boolean clearAdminsFromSession(List<String> csns, CallContext context, RoverSessionType sessionType);

    /**
     * Removes every admin in the session's cart.
     */
    boolean clearAllAdminsFromSession(CallContext context, RoverSessionType sessionType);
}
