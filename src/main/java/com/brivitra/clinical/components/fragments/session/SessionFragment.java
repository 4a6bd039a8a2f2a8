/*
 * Base fragment that gives access to Rover sessions by passing getSession and setSession through a
 * SessionOwnerDelegate bound to the host activity. The delegate is created in onCreateSecure and
 * marked ready in onActivityCreated. Session calls made between those two steps throw
 * IllegalStateException, and calls made before onCreateSecure reach a null delegate.
 */
package com.brivitra.clinical.components.fragments.session;

import android.os.Bundle;

import com.brivitra.clinical.model.IRoverSession;
import com.brivitra.clinical.model.RoverSessionOwner;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

/**
 * A base fragment supporting the {@link RoverSessionOwner} lifecycle.
 *
 * @param <Host> The host that will own this fragment
 */
public abstract class SessionFragment<Host> extends BaseFragment<Object, Host> implements RoverSessionOwner {

    private SessionOwnerDelegate sessionDelegate;

    @Override
    protected void showProgressBar() {
        // Showing the progress bar also runs the base class's onRefresh first.
        super.onRefresh();
        super.showProgressBar();
    }

    @Override
    public void onCreateSecure(Bundle securePreviousState) {
        super.onCreateSecure(securePreviousState);
        // The host activity must already be attached and implement RoverSessionOwner, or the
        // delegate constructor throws.
        sessionDelegate = new SessionOwnerDelegate(getHostActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //The fragment is ready once onActivityCreated occurs
        sessionDelegate.setReady(true);
    }

    @Override
    public <Session extends IRoverSession> Session getSession(RoverSessionType sessionType) {
        return sessionDelegate.getSession(sessionType);
    }

    @Override
    public <Session extends IRoverSession> void setSession(RoverSessionType sessionType, Session session) {
        sessionDelegate.setSession(sessionType, session);
    }
}
