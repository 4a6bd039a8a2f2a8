/*
 * A WebViewFragment that exposes forward and back navigation and relays page load start and finish
 * to one optional listener, as BrowserDialog uses it. While resumed it switches the host
 * activity's navigation state off, and it switches it back on when stopped, so the app bar and, on
 * tablets, side navigation change only while the page is visible.
 */
package com.brivitra.clinical.components.browser;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.clinical.components.ViewResIds;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.LoadStateListener;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewFragment;
import com.brivitra.haiku.android.text.DeviceTypes;

public class BrowserFragment extends WebViewFragment {

    /**
     * At most one listener; a later setListener replaces it, and null turns relaying off.
     */
    LoadStateListener listener;

    @Override
    protected boolean isAppBarBackEnabled() {
        return false;
    }

    private void applyNavigationState(boolean shouldShowAppBarTitle) {
        AppCompatActivity activity = getHaikuActivity();
        if (activity != null) {
            // On tablets the activity must be a RoverPatientActivity or the cast throws; the
            // action bar call is made only when hiding, whereas on phones it is made in both
            // states.
            if (DeviceTypes.isTablet()) {
                ((RoverPatientActivity)activity).setSideNavigationEnabled(shouldShowAppBarTitle);
                if (!shouldShowAppBarTitle) {
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(ViewResIds.titleRes);
                    }
                }
            } else {
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(shouldShowAppBarTitle ? 0 : ViewResIds.titleRes);
                }
            }
        }
    }

    public boolean canGoForward() {
        // Returns false when the web view is not yet created, so the forward item stays disabled
        // then.
        return webView != null ? webView.canGoForward() : false;
    }

    public void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void goBack() {
        goBackInHistory();
    }

    public void setListener(LoadStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadFinished() {
        // The superclass handles the event first, then the listener is notified.
        super.onLoadFinished();
        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    @Override
    public void onLoadStarted() {
        super.onLoadStarted();
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button acts as a back press on the host activity and is reported handled
            // even when no activity is attached.
            case android.R.id.home:
                if(getHaikuActivity() != null) {
                    getHaikuActivity().onBackPressed();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume passes false and stop passes true, so navigation comes back even when the
        // fragment is only covered rather than removed.
        applyNavigationState(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        applyNavigationState(true);
    }

}
