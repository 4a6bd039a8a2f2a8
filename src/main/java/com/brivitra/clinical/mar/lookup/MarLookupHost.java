/*
 * Base fragment that gives MAR screens lookups of admins, admin describers and medications by ID,
 * delegating each to a SessionLookup built lazily from the host activity and the current MAR
 * session. The cached SessionLookup is dropped on start and on stop, so lookups after a restart
 * read whatever session getSession returns at that time.
 */
package com.brivitra.clinical.mar.lookup;

import com.brivitra.clinical.components.fragments.session.SessionFragment;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;

public abstract class MarLookupHost<Host> extends SessionFragment<Host> {

    private SessionLookup lookups;
    /**
     * Created on first use rather than up front, so it captures the session current at that
     * moment; every public lookup goes through here.
     */
    private SessionLookup getLookups() {

        if (lookups == null) {
            lookups = new SessionLookup(getHaikuActivity(), getSession());
        }
        return lookups;
    }

    public Admin getAdmin(String id) {

        return getLookups().findAdmin(id);
    }

    public AdminDescriber getAdminOrder(String id) {

        return getLookups().findAdminOrder(id);
    }

    public Medication getMedication(String id) {

        return getLookups().findMedication(id);
    }

    /**
     * Casts the session stored under the MAR type; a session of another class under that type
     * would throw ClassCastException.
     */
    public MARSession getSession() {
        return (MARSession) getSession(RoverSessionType.MAR);
    }

    @Override
    public void onStart() {

        super.onStart();

        // Drop cached lookups so they are rebuilt from the current session.
        lookups = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cleared here too, so a stopped fragment holds no reference to the activity or session
        // through the lookup.
        lookups = null;
    }
}
