/*
 * Web view browser fragment for the MAR that adds a JavaScript switch and disables the Rover side
 * navigation while it is shown. createArguments extends the base browser arguments with a
 * "disableJavaScript" flag, and onCreate reads that flag from the arguments. isJavaScriptEnabled
 * reports the inverse to the base browser. onResume turns off side navigation and sets the action
 * bar, and onStop turns navigation back on. Unlike MarBaseFragment, the host is cast to
 * RoverPatientActivity without a type check, so this fragment needs that host type.
 */
package com.brivitra.clinical.mar;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowserFragment;

/**
 * Version of a web view browser fragment to run within Rover.
 */
public class MarWebViewFragment extends WebViewBrowserFragment {

    /**
     * Creates a bundle for initializing a new MarWebViewFragment.
     * @param url The url (or other external resource).
     * @param showNavigation true to show navigation controls,
     *               false otherwise.
     * @param navigationAddress Address used for the browser's navigation
     * @param disableJavaScript False to enable JavaScript, true otherwise
     * @return Arguments for a MarWebViewFragment.
     */
    public static Bundle createArguments(final String url, final boolean showNavigation, final String navigationAddress, final boolean disableJavaScript) {
        Bundle bundle = WebViewBrowserFragment.createBrowserArguments(url, showNavigation, navigationAddress);
        // The same key string is read in onCreate and written in onSaveInstanceState; all three
        // places must match.
        bundle.putBoolean("disableJavaScript", disableJavaScript);

        return bundle;
    }

    /**
     * Defaults to false, so JavaScript stays enabled unless the arguments say otherwise.
     */
    private boolean javaScriptDisabled;

    public MarWebViewFragment() {
        super();
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        // The base browser asks this method, so a true flag in the arguments turns JavaScript off.
        return !javaScriptDisabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments, or no flag in them, the field keeps its default of false.
        if (bundle != null) {
            javaScriptDisabled = bundle.getBoolean("disableJavaScript", false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        //noinspection ConstantConditions
        MenuItemWrapper.wrap(menu.findItem(MarIds.hidden_menu_item)).setItemVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity activity = getHaikuActivity();
        // Skipped when the fragment has no activity. Otherwise the cast throws if the host is not
        // a RoverPatientActivity.
        if (activity != null) {
            ((RoverPatientActivity)activity).setSideNavigationEnabled(false);
            // The action bar may be absent, in which case only the navigation change applies.
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(AdminIconIds.web_view_action_bar);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the flag in the saved state under the same key used by the arguments.
        outState.putBoolean("disableJavaScript", javaScriptDisabled);
    }

    /**
     * Navigation is re-enabled in onStop rather than onPause, so it stays off until the fragment
     * is no longer visible.
     */
    @Override
    public void onStop() {
        ((RoverPatientActivity) getActivity()).setSideNavigationEnabled(true);
        super.onStop();
    }
}
