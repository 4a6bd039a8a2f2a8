/*
 * Base fragment for MAR screens that turns the Rover side navigation off while it is resumed and
 * back on when it is paused, whenever getActivity() is a RoverPatientActivity. It also opts into the
 * options menu so that onPrepareOptionsMenu can hide the shared hidden menu item.
 */
package com.brivitra.clinical.mar;

import android.os.Bundle;
import android.view.Menu;

import app.bpa.BpaFragment;

import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;

/**
 * Fragment for running inside the MAR Rover. When hosted in a {@link RoverPatientActivity}, the side navigation
 * is disabled while this fragment is resumed.
 */
public class MarBaseFragment extends BpaFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, Android does not invoke onPrepareOptionsMenu for this fragment, and
        // the item would not be hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: navigation is turned back on here so that screens without this
        // behavior get it again.
        if(getActivity() instanceof RoverPatientActivity){
            ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The superclass prepares the menu first, and this class then hides the item.
        super.onPrepareOptionsMenu(menu);

        //noinspection ConstantConditions
        MenuItemWrapper.wrap(menu.findItem(MarIds.hidden_menu_item)).setItemVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() instanceof RoverPatientActivity){
            ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(false);
        }
    }
}
