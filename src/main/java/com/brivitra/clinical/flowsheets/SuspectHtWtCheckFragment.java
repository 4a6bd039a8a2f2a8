/*
 * A headless fragment that runs the suspect height/weight check for one value and reports the
 * outcome to its parent fragment, then removes itself. show builds a SuspectHtWtIdentifier from
 * the value's details and stores it in the argument bundle under ARGS_KEY. onCreate connects a
 * fresh client for that identifier and purges it. The fragment is the client's delegate only while
 * resumed. A non-null entity goes to onSuspectCheckUpdated, a non-null error goes to
 * onSuspectCheckFailed, and both paths detach, notify the listener and remove the fragment. The
 * parent fragment must implement SuspectCheckListener, since onAttach casts it.
 */
package com.brivitra.clinical.flowsheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.DefaultResponderStrategy;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.flowsheets.SuspectHtWtEntity;
import com.brivitra.haiku.resources.flowsheets.SuspectHtWtIdentifier;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

/**
 * A Fragment subclass for calling the suspect HT WT Check command and maintaining the connection to that command until
 * the connection completes.
 *
 */
public class SuspectHtWtCheckFragment extends BaseFragment implements ResourceClientDelegate<SuspectHtWtEntity>, ResourceErrorResponder {

    private static final String ARGS_KEY = "SuspectHtWtCheckWorkerFragment.args_key";

    private ResourceClient<SuspectHtWtEntity> resourceClient;

    private SuspectCheckListener listener;

    /**
     * Implemented by the parent fragment. updated calls onSuspectCheckUpdated with the entity, and
     * resourceErrorUpdate calls onSuspectCheckFailed.
     */
    public static interface SuspectCheckListener {
        public void onSuspectCheckUpdated(SuspectHtWtEntity response);
        public void onSuspectCheckFailed();
    }

    public SuspectHtWtCheckFragment() {
    }

    /**
     * userRequestID becomes the fragment's tag, so the caller controls how several concurrent
     * checks are told apart. The other arguments only feed the identifier.
     */
    public static void show(FragmentManager fm, String userRequestID,
                            ValueType type,
                            String dat,
                            String patientId,
                            String eventID,
                            String value,
                            String date
                            ) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = createInstance(
                type,
                dat,
                patientId,
                eventID,
                value,
                date
        );
        ft.add(fragment, userRequestID);
        ft.commit();
    }

    private static SuspectHtWtCheckFragment createInstance(
            ValueType type,
            String dat,
            String patientID,
            String eventID,
            String value,
            String date
    ) {
        Bundle args = new Bundle();
        SuspectHtWtIdentifier identifier = new SuspectHtWtIdentifier(type, dat, patientID, eventID, value, date);
        args.putSerializable(ARGS_KEY, identifier);

        SuspectHtWtCheckFragment ret = new SuspectHtWtCheckFragment();
        ret.setArguments(args);
        return ret;
    }

    public void updated(SuspectHtWtEntity e, ResourceStatus s) {
        // A null entity is ignored and the fragment keeps waiting.
        if (e != null) {
            resourceClient.setDelegate(null);
            // The listener is told before the removal transaction starts, while it is still
            // attached and non-null.
            listener.onSuspectCheckUpdated(e);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.detach(this);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A parent that does not implement SuspectCheckListener fails this cast. With no parent
        // fragment, listener becomes null and the callbacks in updated and resourceErrorUpdate
        // would fail.
        listener = (SuspectCheckListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuspectHtWtIdentifier id = (SuspectHtWtIdentifier) getArguments().getSerializable(ARGS_KEY);
        // A new client is connected with default options and purged at once, before onResume makes
        // this fragment its delegate.
        resourceClient = getHaikuApplication().connectClient(id, new DefaultResponderStrategy());
        resourceClient.purge();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to a parent that has gone away.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        resourceClient.setDelegate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        resourceClient.setDelegate(this);
    }

    public void resourceErrorUpdate(Identifier i, ResourceError e) {
        // Mirrors updated: a null error is ignored, otherwise the fragment detaches, reports
        // failure and removes itself.
        if (e != null) {
            resourceClient.setDelegate(null);
            listener.onSuspectCheckFailed();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.detach(this);
            ft.commitAllowingStateLoss();
        }
    }
}
