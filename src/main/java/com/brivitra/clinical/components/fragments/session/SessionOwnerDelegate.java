/*
 * Forwards session reads and writes to the activity that owns the sessions, and refuses them until
 * setReady(true) has been called. The constructor checks the activity once, so later calls use the
 * cast owner directly.
 */
package com.brivitra.clinical.components.fragments.session;

import android.app.Activity;

import com.brivitra.clinical.model.IRoverSession;
import com.brivitra.clinical.model.RoverSessionOwner;
import com.brivitra.clinical.model.RoverSessionType;

/**
 * This is a delegate class to perform the work of the fragment session owner
 * by delegating to the host activity.
 */
class SessionOwnerDelegate implements RoverSessionOwner {

    /** The activity that owns the sessions */
    private RoverSessionOwner owner;
    /**
     * Starts false; only setReady changes it, and setting it to false blocks access again.
     */
    private boolean sessionReady;

    /**
     * Fails fast with IllegalStateException on a null activity or on one that does not implement
     * RoverSessionOwner.
     */
    public SessionOwnerDelegate(Activity activity) {
        //Get the session owner
        if(activity == null) {
            throw new IllegalStateException("Fragment must be attached to the activity before accessing the session");
        }else if(!(activity instanceof RoverSessionOwner)) {
            throw new IllegalStateException("Activity must implement " + RoverSessionOwner.class);
        }else {
            owner = (RoverSessionOwner)activity;
        }
    }

    /**
     * Checks whether the fragment is ready to access the session, if not it throws an {@link IllegalStateException}
     */
    private void checkReady() {
        if(!sessionReady) {
            throw new IllegalStateException("Cannot access session before onActivityCreated()");
        }
    }

    public void setReady(boolean ready) {
        sessionReady = ready;
    }

    @Override
    public <Session extends IRoverSession> Session getSession(RoverSessionType type) {
        // Readiness is checked on every call, for both reads and writes.
        checkReady();
        return owner.getSession(type);
    }

    @Override
    public <Session extends IRoverSession> void setSession(RoverSessionType type, Session session) {
        checkReady();
        owner.setSession(type, session);
    }
}
