/*
 * A fragment with no view that loads flowsheet settings and security for one employee, department
 * and group, and passes the first non-null result to its parent fragment. show and newInstance
 * pack the five inputs into a serializable identifier stored in the arguments. onCreate reads that
 * identifier back and obtains a ResourceClient for it. The delegate is bound only between onResume
 * and onPause, so updated() runs only while the fragment is resumed. The parent must implement
 * SettingsCallback.
 */
package com.brivitra.clinical.flowsheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsAndSecurityIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

public class LoadFsSettingsWorkerFragment extends BaseFragment implements ResourceClientDelegate<FlowsheetsSettingsAndSecurityEntity> {
    /**
     * Implemented by the parent fragment, which receives exactly one entity per worker.
     */
    public interface SettingsCallback{
        void onSettingsLoaded( FlowsheetsSettingsAndSecurityEntity entity);
    }
    /**
     * Bundle key shared by newInstance and onCreate; the identifier is stored and read under this
     * one key.
     */
    private static final String LOADFSSETTINGSWORKERFRAGMENT_ARGS_KEY = "LoadFsSettingsWorkerFragment.args_key";

    private ResourceClient<FlowsheetsSettingsAndSecurityEntity> resourceClient;

    private SettingsCallback callback;

    /**
     * The worker is added by tag with no container, and onCreateView returns null, so it never
     * shows anything.
     */
    public static void show( FragmentManager fragmentManager, String tag, String internalEmployeeId, String empUserId,
                                       String primaryDepartmentId, String group, boolean withSecurity ) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        LoadFsSettingsWorkerFragment fragment = newInstance(internalEmployeeId, empUserId, primaryDepartmentId, group, withSecurity);
        transaction.add(fragment, tag);
        transaction.commit();
    }

    static private LoadFsSettingsWorkerFragment newInstance( String internalEmployeeId, String empUserId,
                                                                          String primaryDepartmentId, String group, boolean withSecurity ){

        Bundle args = new Bundle();
        args.putSerializable( LOADFSSETTINGSWORKERFRAGMENT_ARGS_KEY, new FlowsheetsSettingsAndSecurityIdentifier( internalEmployeeId, empUserId, primaryDepartmentId, group, withSecurity ) );
        LoadFsSettingsWorkerFragment fragment = new LoadFsSettingsWorkerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updated( FlowsheetsSettingsAndSecurityEntity resource, ResourceStatus resourceStatus ) {
        // Null updates are ignored and the worker keeps waiting for a real entity.
        if( resource != null ){
            // The delegate is cleared before the callback runs, so a further update cannot deliver
            // a second time while the fragment is being torn down.
            resourceClient.setDelegate( null );
            callback.onSettingsLoaded( resource );

            // After delivery the worker applies a fragment transaction to itself through its own
            // fragment manager.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.detach(this);
            transaction.commit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent that does not implement SettingsCallback fails here with ClassCastException;
        // the callback is later cleared in onDetach.
        callback = (SettingsCallback) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Only instances made through newInstance carry this argument.
        FlowsheetsSettingsAndSecurityIdentifier identifier = (FlowsheetsSettingsAndSecurityIdentifier) getArguments().getSerializable(LOADFSSETTINGSWORKERFRAGMENT_ARGS_KEY);
        resourceClient = getHaikuApplication().getClientFor( identifier );
        // purge() runs on the new client before any delegate is set; the delegate is first set in
        // onResume.
        resourceClient.purge();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinding here means results that arrive while paused wait until onResume binds the
        // delegate again.
        resourceClient.setDelegate( null );
    }

    @Override
    public void onResume() {
        super.onResume();
        resourceClient.setDelegate( this );
    }
}
