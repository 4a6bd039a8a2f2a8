/*
 * Fragment that blocks deep-link navigation while shown and turns off side navigation while it is
 * on screen. onResume saves the host's current side-navigation setting and then disables it, and
 * onPause puts the saved setting back. The two calls must pair up, which the fragment lifecycle
 * ensures.
 */
package com.brivitra.clinical.flowsheets;

import android.view.Menu;
import android.widget.Toast;

import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

public class FlowsheetNavigationFragment extends app.bpa.BpaFragment {

    /**
     * Holds the setting seen at the last onResume. It stays false when the host is not a patient
     * activity, and in that case onPause never reads it either.
     */
    boolean sideNavWasEnabled = false;

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        switch (event.getEntry().getKind()) {
            case DeepLink:
                // Deep links are cancelled and a long toast says they are unavailable. All other
                // navigation types are passed to the base class.
                event.cancel(getActivity());
                Toast.makeText(getContext(), ComponentStrings.deepLinkUnavailableMessage, Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onNavigationChangeRequested(event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof RoverPatientActivity) {
            ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(sideNavWasEnabled);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof RoverPatientActivity) {
            sideNavWasEnabled = ((RoverPatientActivity) getActivity()).isSideNavigationEnabled();
            ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(false);
        }
    }
}
