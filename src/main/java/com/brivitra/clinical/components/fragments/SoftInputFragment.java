/*
 * Base fragment that turns off the host's side navigation while resumed, turns it back on when
 * paused, and hides the soft keyboard on a back press. The host activity must implement
 * IRoverContext, or the casts throw ClassCastException.
 */
package com.brivitra.clinical.components.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

/**
 * Disables side navigation while shown and hides the software keyboard
 * when a back press is handled.
 */
public abstract class SoftInputFragment<Host> extends BaseFragment<Object, Host> implements BackPressHandler {

    @Override
    public boolean onBackPressed() {
        View v = getView();
        // With no view there is no window token, so the keyboard step is skipped.
        if(v != null) {
            //Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getHostActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // The press is always reported as unhandled, whether or not a keyboard was hidden.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        //Re-enable main navigation when the fragment is paused
        ((IRoverContext)getHostActivity()).setSideNavigationEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Disable main navigation when this fragment is shown
        ((IRoverContext)getHostActivity()).setSideNavigationEnabled(false);
    }
}
