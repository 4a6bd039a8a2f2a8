/*
 * Shows one medication's home page, which switches to a cart-administration layout when the
 * medication has an admin in the session's cart or the form is in admin mode. In that layout,
 * updateOptionsMenu hides the menu items, timeline and form. It then shows the footer validate
 * container built in onCreateView and puts the parent RoverPatientActivity into admin navigation
 * mode; otherwise it defers to MedHomeFragment. The validate button submits the cart through the
 * SingleAdminFragment host, while back presses and the navigate view cancel the admin. onResume
 * and onPause switch the activity's side navigation off and on around this screen.
 */
package com.brivitra.clinical.mar.medhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.SingleAdminFragment;
import com.brivitra.clinical.mar.medadmin.MarAdminHost;
import com.brivitra.clinical.mar.medadmin.SaveResult;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.AdminFormMode;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

public class SingleAdminHomeFragment extends MedHomeFragment
    implements BackPressHandler, MarAdminHost {

    private LinearLayout validateContainer;
    private Button validateButton;

    /**
     * True for the admin and read-only form modes, or when the medication has an admin among the
     * cart's admins; unlike hasAdminAccess, it also counts ReadOnly.
     */
    @Override
    protected boolean isAdminMode() {
        return formMode == AdminFormMode.AdminMode
                || formMode == AdminFormMode.ReadOnly
                || medication.getCartAdmin(getFragmentHost().getSession().getCart().getAdmins()) != null;
    }

    @Override
    protected void updateOptionsMenu(boolean invalidOnAction) {
        // The validate container is only shown or hidden when the menu, medication and session all
        // exist; if any is null, its visibility is left as it was and only the standard path below
        // runs.
        if (optionsMenu != null && medication != null && getFragmentHost().getSession() != null) {
            if (hasAdminAccess()) {
                // if this medication has a cart admin, override the behavior of updateOptionsMenu, because we don't want to allow
                // any of the options in the options menu, and we don't need to show the timeline
                MenuItemWrapper.wrap(optionsMenu.findItem(MarIds.l0)).setItemVisible(false);
                MenuItemWrapper.wrap(optionsMenu.findItem(MarIds.F)).setItemVisible(false);
                timelinePanel.setVisibility(View.GONE);
                formLayout.setVisibility(View.GONE);

                // The label uses the same shouldValidate result that the validate click later
                // passes to submitCart, so the button text and the submitted mode agree while the
                // cart is unchanged.
                if (getSession().getCart().shouldValidate(getSession())) {
                    ((Button) validateContainer.findViewById(MarIds.a)).setText(MarStrings.k1);
                } else {
                    ((Button) validateContainer.findViewById(MarIds.a)).setText(MarStrings.e1);
                }

                validateContainer.setVisibility(View.VISIBLE);
                ((RoverPatientActivity) getHostActivity()).enterAdminNavigationMode();
                if (invalidOnAction) {
                    getHostActivity().invalidateOptionsMenu();
                }
                // Returning here skips super.updateOptionsMenu, so the standard menu logic cannot
                // show the hidden items again or make the timeline visible.
                return;
            }
            validateContainer.setVisibility(View.GONE);
        }

        // if this medication doesn't have a cart admin, just fall back to standard behavior
        timelinePanel.setVisibility(View.VISIBLE);
        super.updateOptionsMenu(invalidOnAction);
    }

    /**
     * The same test as isAdminMode without ReadOnly, so a read-only form without a cart admin
     * keeps the standard page and the standard back behaviour.
     */
    private boolean hasAdminAccess() {
        return formMode == AdminFormMode.AdminMode
                || medication.getCartAdmin(getFragmentHost().getSession().getCart().getAdmins()) != null;
    }

    /**
     * Refreshes the UI when the page is changed.
     */
    public void refreshCurrentPage() {
        // With no adapter or no selected page there is nothing to refresh.
        if (adminPager.getAdapter() == null || adminPager.getCurrentItem() < 0) {
            return;
        }
        // The adapter is asked for the item at the current position to reach that page's fragment;
        // only a resumed AdministrationTabsFragment has its barcode count updated.
        Fragment currentFragment = (Fragment) adminPager.getAdapter().instantiateItem(adminPager, adminPager.getCurrentItem());
        if (currentFragment instanceof AdministrationTabsFragment && currentFragment.isResumed()) {
            ((AdministrationTabsFragment) currentFragment).updateBarcodeCount();
        }
    }

    @Override
    public void applyEvent(SaveResult saveResult) {
        // Save results that arrive while the fragment is not resumed are dropped here, not queued.
        if (isResumed()) {
            reloadView();
            showContent();
        }
    }

    @Override
    public <F extends Fragment & AuthenticationWorkflowFragment.WorkflowListener> void startAuthentication(F fragment, String tempDocNoteID,
                                                                             boolean resetToAuthNavigation, AuthenticationRequirement... additionalRequirements) {
        // Always throws, so nothing on this screen may start authentication through this host.
        throw new UnsupportedOperationException("Authentication not supported from single admin home.");
    }

    /**
     * No authentication runs from this page, so none waits for its caller.
     */
    @Override
    public boolean hasCallbackTag() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only in the admin layout, cancelling the admin under this class
        // name; otherwise it returns false so the default back handling runs.
        if (medication != null && getFragmentHost().getSession() != null && hasAdminAccess()) {
            cancelAdmin(getClass().getName());
            return true;
        }
        return false;
    }

    @Override
    public BarcodeScanContext getBarcodeScanContext() {
        return BarcodeScanContext.MAR;
    }


    /**
     * Attached to the navigate view in the validate container; it cancels the admin the same way a
     * back press does.
     */
    private final View.OnClickListener navigateClickListener = v -> onNavigateClicked(v);

    private void onNavigateClicked(View v) {
        cancelAdmin(getClass().getName());
    }


    @Override
    public void onCancelRequested() {
        super.onCancelRequested();
        // After the inherited cancel handling, the parent activity's back press leaves this page.
        getHostActivity().onBackPressed();
    }

    private final View.OnClickListener validateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabling first keeps a second tap from submitting the cart twice; the host must be
            // a SingleAdminFragment or the cast below fails.
            validateButton.setEnabled(false);

            ((SingleAdminFragment) getFragmentHost()).setLoading(
                    getSession().getCart().shouldValidate(getSession()),
                    SingleAdminHomeFragment.class.getName());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frameLayoutView = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent and then added to footerLayout, so the footer supplies its
        // layout params; it stays hidden until updateOptionsMenu shows it.
        validateContainer = (LinearLayout) inflater.inflate(MarLayouts.s0, null);
        validateContainer.setVisibility(View.GONE);

        validateContainer.findViewById(MarIds.D).setOnClickListener(navigateClickListener);
        validateButton = (Button) validateContainer.findViewById(MarIds.a);
        validateButton.setOnClickListener(validateClickListener);
        footerLayout.addView(validateContainer);

        return frameLayoutView;
    }



    @Override
    public void onPause() {
        // Restores side navigation that onResume may have hidden while waiting for the session.
        super.onPause();
        ((RoverPatientActivity) getHostActivity()).setSideNavigationVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as updateOptionsMenu, so admin navigation mode is entered again on resume
        // only once the menu, medication and session exist.
        if (optionsMenu != null && medication != null && getFragmentHost().getSession() != null) {
            if (hasAdminAccess()) {
                ((RoverPatientActivity) getHostActivity()).enterAdminNavigationMode();
            }
        } else { // In this case, the page is loading from the save page, and is waiting to fetch the MAR Session.
            // Side navigation stays hidden until onPause turns it back on.
            if (getFragmentHost().isWaitingForSession()) {
                ((RoverPatientActivity) getHostActivity()).setSideNavigationVisible(false);
            }
        }
    }
}
