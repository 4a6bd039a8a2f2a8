/*
 * Fetches MyChart data for one patient through a resource client and passes each non-null result
 * to the MyChartInfoListener found for this fragment. The patient ID and DAT come from arguments
 * built by newArguments. onStart builds the identifier and obtains the client, and onResume and
 * onPause attach and detach this fragment as its delegate, so updates arrive only while it is
 * resumed. onAttach and onDetach bound the listener's lifetime.
 */
package com.brivitra.haiku.android.solberen;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.resources.mychartinfo.GetMyChartInfoEntity;
import com.brivitra.haiku.resources.mychartinfo.GetMyChartInfoIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

/**
 * Gets MyChart information so it can be displayed elsewhere.
 * This fragment doesn't display anything.
 */
public class MyChartInfoFragment extends BaseFragment
                                 implements ResourceClientDelegate<GetMyChartInfoEntity>
{
    private String patientId;
    private String patientDAT;

    /**
     * Set in onAttach and cleared in onDetach; updated uses it without a null check, because
     * delegation is already off after onPause.
     */
    private MyChartInfoListener listener;
    /**
     * Obtained in onStart, which always runs before onResume, so onResume and onPause use it
     * without a null check.
     */
    private ResourceClient<GetMyChartInfoEntity> resourceClient;

    public interface MyChartInfoListener
    {
        void onMyChartInfoLoaded(@NonNull GetMyChartInfoEntity info);
    }

    /**
     * Creates a Bundle for showing MyChartInfoFragment.
     */
    public static Bundle newArguments(String patientId, String patientDAT)
    {
        Bundle arguments = new Bundle();
        arguments.putString("PatientID", patientId);
        arguments.putString("PatientDAT", patientDAT);
        return arguments;
    }

    public static <marRefreshNeeded extends Fragment & MyChartInfoListener> void remove(marRefreshNeeded parent)
    {
        // Removes the instance tagged with this class name from the parent's child fragments, or
        // does nothing if there is none.
        removeFragment(parent.getChildFragmentManager());
    }

    // ResourceClientDelegate

    @Override
    public void updated(GetMyChartInfoEntity value, ResourceStatus status)
    {
        // Null values are skipped. Every non-null update is forwarded, so the listener may be
        // called several times.
        if (value == null)
        {
            return;
        }
        this.listener.onMyChartInfoLoaded(value);
    }

    // BaseFragment

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.listener = ActivityServiceLocator.get(this, MyChartInfoListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments must exist, for example from newArguments, and these keys must match the ones
        // written there.
        this.patientId = this.getArguments().getString("PatientID");
        this.patientDAT = this.getArguments().getString("PatientDAT");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        this.listener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        this.resourceClient.setDelegate(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.resourceClient.setDelegate(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        final GetMyChartInfoIdentifier id = new GetMyChartInfoIdentifier(this.patientId, this.patientDAT);
        // A new client is requested on every start and replaces the one from any earlier start.
        this.resourceClient = this.getHaikuApplication().getClientFor(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    // Private methods

    private static void removeFragment(FragmentManager fragmentManager)
    {
        MyChartInfoFragment fragment = (MyChartInfoFragment)fragmentManager.findFragmentByTag(MyChartInfoFragment.class.getName());
        if (fragment != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }
}
