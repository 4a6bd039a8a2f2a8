/*
 * Shows the admins held in the session's cart, with a footer button whose label and count depend
 * on edit mode (the adapter's dual-sign flag) and on whether the cart needs validation. Scanned
 * barcodes go through barcodeListener to a BarcodeMatcher built in onActivityCreated, and results
 * come back through its CartBarcodeCaller. When an alert completes, the caller's callback hides
 * the progress dialog and restarts barcode reading. Reading is stopped when the fragment hands
 * work to the host (finish, warnings, orders, edit mode, pause) and restarted on resume, reload,
 * cancel and when leaving edit mode. Entering or leaving edit mode updates the adapter flag, side
 * navigation, footer, buttons, menu and snackbar together.
 */
package com.brivitra.clinical.mar.adminlist;

import com.brivitra.clinical.model.mar.MedList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.mar.BaseCartFragment;
import com.brivitra.clinical.mar.Listener;
import com.brivitra.clinical.mar.MarActionHandler;
import com.brivitra.clinical.mar.MarActionListener;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarMenus;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.SnackbarHelper;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsHost;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsListener;
import com.brivitra.clinical.mar.medadmin.MarAdminHost;
import com.brivitra.clinical.mar.medadmin.SaveResult;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.PendingAdmin;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

import java.util.ArrayList;

/**
 * Provide the ability to view a list of admins stored in the cart
 */
 public class CartFragment extends BaseCartFragment<AdminListHost>
        implements BackPressHandler, MarActionListener, IMarHost, MarAdminHost, PendingAdminsHost, MarActionHandler {

    /**
     * Identifies this fragment in host calls such as finishCart, showWarnings, setLoading and
     * hasOrder.
     */
    public static final String TAG = CartFragment.class.getName();

    /**
     * Null until onActivityCreated; barcode reading that would reach it is started only from
     * onResume and later callbacks.
     */
    private BarcodeMatcher cartPresenter;
    private CartBarcodeCaller cartCaller;

    /**
     * Snackbar shown in the cart feedback container while barcodes are accepted, and dismissed on
     * pause and on entering edit mode.
     */
    private SnackbarHelper feedbackHelper = new SnackbarHelper(this);


    @Override
    public BarcodeScanContext getBarcodeScanContext() {
        return getFragmentHost().getBarcodeScanContext();
    }

    private ScanHost barcodeListener = new ScanHost() {
        @Override
        public ButtonType getButtonType() {
            return ButtonType.Docked;
        }

        @Override
        public void barcodeReceived(String scanResult) {
            // Shows a progress dialog and stops further scans until the match is handled; the
            // alert callback added in onActivityCreated hides the dialog and restarts reading.
            showProgressDialog(getString(MarStrings.barcode_processing), false);
            BarcodeReader.stopReceivingBarcodes();
            // Matches the scan against every barcode type, not one kind.
            cartPresenter.scanBarcode(scanResult, BarcodeMatchingType.ALL);
        }

        @Override
        public Fragment getHostFragment() {
            return CartFragment.this;
        }
    };

    /**
     * Scanning stops before the host is asked to finish the cart, and a progress bar is shown
     * while it works.
     */
    private void closeToProgress() {
        BarcodeReader.stopReceivingBarcodes();
        getFragmentHost().setLoading(getFragmentHost().getSession().getCart().shouldValidate(getFragmentHost().getSession()), TAG);
        showProgressBar();
    }

    private boolean hasAdminsToSendToFmk() {
        // Only a non-empty cart whose patient settings have a valid CPR can count; the first admin
        // that willBeSentToFMK ends the search with true.
        if (getSession().getCart() != null && !getSession().getCart().getAdmins().isEmpty() && getSession().getPatientSettings().getHasValidCPR()) {
            for (Admin admin : getSession().getCart().getAdmins().values()) {
                if (admin.willBeSentToFMK()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isReadOnly() {
        // The list is read-only outside edit mode and editable inside it.
        return !getAdapter().isDualSign();
    }

    public boolean isValidationRequired() {
        // Decides the validate versus submit label in the footer and the choice of submit state
        // and alert in the barcode caller.
        return getSession().getCart().shouldValidate(getSession());
    }

    @Override
    public void applyEvent(SaveResult event) {
        // Save results that arrive while the fragment is not resumed cause no redraw here.
        if (isResumed()) {
            refreshViews();
            showContent();
        }
    }


    /**
     * Prepare to view the warnings
     */
    private void confirmAdmins() {
        // Scanning is stopped before the host shows warnings for the adapter's selected admins.
        BarcodeReader.stopReceivingBarcodes();
        getFragmentHost().showWarnings(getAdapter().getSelectedItems(), TAG);
        showProgressBar();

    }

    @Override
    protected View.OnClickListener createHeaderClickListener() {
        return v -> {
            // Outside edit mode a header click sets the submit state by the validation check, the
            // same as the submit menu item.
            if (!getAdapter().isDualSign()) {

                if (isValidationRequired()) {
                    enableSubmit();
                } else {
                    disableSubmit();
                }

            } else {
                // Show the warnings for the selected admins and leave edit mode
                confirmAdmins();
                // exitEditMode runs after confirmAdmins and restarts the barcode reading that
                // confirmAdmins just stopped.
                exitEditMode();
            }
        };
    }

    @Override
    protected int getEmptyMessageResId() {
        return MarStrings.cart_empty;
    }

    @Override
    protected boolean isPositiveEnabled() {
        return !getAdapter().isDualSign();
    }

    @Override
    protected void onItemAction(int position) {
        // In edit mode a row action only refreshes the selection state; otherwise the host removes
        // that row's item from the cart.
        if (getAdapter().isDualSign()) {
            refreshState();
        } else {
            Object item = getAdapter().getItem(position);
            getFragmentHost().removeItem((ListItem) item);
        }
    }

    @Override
    protected AdminListAdapter createAdapter() {
        // The adapter is bound to the host session's cart when it is created.
        return new AdminListAdapter(
                MedList.forCart(getFragmentHost().getSession().getCart()),
                getFragmentHost().getSession(),
                getInfrastructure(),
                getHaikuActivity(),
                listView);
    }

    @Override
    public AdminListAdapter getAdapter() {
        return (AdminListAdapter) super.getAdapter();
    }

    @Override
    public void onSaveRequested() {
        reloadContent();
    }

    @Override
    public void cancelSelection() {
        if (isResumed()) {
            BarcodeReader.startReceivingBarcodes(barcodeListener);
            attachFeedbackView();
        }
    }

    @Override
    public void returnSelectedAdmins(ArrayList<PendingAdmin> selectedPendingAdmins) {
        // Do nothing.
    }

    public void reloadContent() {
        if (isResumed()) {
            // Stops and restarts reading with barcodeListener before redrawing; nothing happens
            // while the fragment is not resumed.
            BarcodeReader.stopReceivingBarcodes();
            BarcodeReader.startReceivingBarcodes(barcodeListener);
            refreshViews();
            showContent();
        }
    }

    public void refreshCart() {
        reloadContent();
    }

    @Override
    public void setListener(PendingAdminsListener listener) {
        getFragmentHost().setListener(listener);
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode, back leaves edit mode and consumes the press; otherwise false lets the
        // default back handling run.
        if (getAdapter().isDualSign()) {
            exitEditMode();
            return true;
        }
        return false;
    }






    protected String formatCount(int count) {
        return getInfrastructure().formatNumber(count);
    }

    @Override
    protected void updateFooter() {
        // Outside edit mode the button shows validate or submit with the cart's total item count,
        // and the FMK notice appears when at least one admin qualifies. In edit mode it shows
        // confirm with the selected count. For example, 3 items with no validation needed give the
        // submit text followed by " (3)", plus the plural FMK notice if one admin will be sent.
        final int buttonLabel;
        int count;
        // The message stays hidden unless the FMK check below makes it visible.
        int messageVisibility = View.GONE;

        boolean isDualAuth = getAdapter().isDualSign();

        if (!isDualAuth) {
            buttonLabel = isValidationRequired() ? MarStrings.cart_validate : MarStrings.cart_submit;
            count = getFragmentHost().getSession().getCart().getTotalItems();

            if (count > 0) {
                if (hasAdminsToSendToFmk()) {
                    this.messageText.setText(
                            getString(count > 1 ? MarStrings.cart_fmk_notice_plural : MarStrings.cart_fmk_notice_single)
                    );
                    messageVisibility = View.VISIBLE;
                }
            }
        } else {
            buttonLabel = MarStrings.cart_edit_confirm;
            count = getAdapter().countSelected();
        }

        // The count is formatted through the infrastructure's number formatter, not
        // String.valueOf.
        this.actionButton.setText(String.format("%s (%s)", getString(buttonLabel), formatCount(count)));
        this.messageText.setVisibility(messageVisibility);
    }

    public boolean isSubmitVisible() {
        // Read by CartBarcodeCaller when a valid user scan arrives.
        return actionButton.getVisibility() == View.VISIBLE;
    }

    public boolean isSubmitEnabled() {
        return actionButton.isEnabled();
    }

    @Override
    public void onActionClick(View v) {
        // Scanning stops only when the host reports an order for this fragment's TAG.
        if (getFragmentHost().hasOrder(TAG)) {
            BarcodeReader.stopReceivingBarcodes();
        }
    }

    public void enableSubmit() {
        // Disables the action button and sets the host's loading state to true for this fragment;
        // skipped when the button view does not exist.
        if (actionButton != null) {
            actionButton.setEnabled(false);
            getFragmentHost().setLoading(true, TAG);
        }
    }

    public void disableSubmit() {
        // Disables the action button and sets the host's loading state to false for this fragment;
        // skipped when the button view does not exist.
        if (actionButton != null) {
            actionButton.setEnabled(false);
            getFragmentHost().setLoading(false, TAG);
        }
    }


    /**
     * Load the barcode caller and set up listening exit point for barcode cartPresenter
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The caller is created first because the matcher takes it as the target for its results.
        cartCaller = new CartBarcodeCaller(getFragmentHost().getSession(), this);
        // Each completed alert, or a handled valid user scan, hides the scan's progress dialog and
        // restarts reading.
        cartCaller.addAlertCallback(new Listener() {
            @Override
            public void onComplete() {
                hideProgressDialog();
                BarcodeReader.startReceivingBarcodes(barcodeListener);
            }
        });
        // The host activity is cast to RoverPatientActivity to obtain its notifier.
        cartPresenter = new BarcodeMatcher(cartCaller, getBarcodeScanContext(), getFragmentHost().getSession(), ((RoverPatientActivity)getHostActivity()).getNotifier());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the host's isLoaded is true, no menu is inflated at all.
        if (getFragmentHost().isLoaded()) {
            return;
        }

        if (getAdapter() != null && getAdapter().isDualSign()){
            inflater.inflate(MarMenus.cart_edit_menu, menu);
        }else {
            inflater.inflate(MarMenus.cart_menu, menu);
            // In the normal cart menu the submit item is hidden.
            MenuItem refresh = menu.findItem(MarIds.menu_cart_submit).setVisible(false);
            MenuItemWrapper.wrap(refresh);
        }
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId ==  MarIds.menu_cart_done) {
            closeToProgress();
            return true;
        } else if (itemId ==  MarIds.menu_cart_edit) {
            enterEditMode();
            return true;
        } else if (itemId ==  MarIds.menu_cart_submit) {
            if (isValidationRequired()) {
                enableSubmit();
            } else {
                disableSubmit();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving edit mode restores side navigation but also restarts reading, so barcode reading
        // is stopped after it.
        if (getAdapter() != null && getAdapter().isDualSign()) {
            exitEditMode();
        }

        BarcodeReader.stopReceivingBarcodes();
        if (cartCaller != null){
            // Dismisses the caller's alerts so none stay up while the fragment is paused.
            cartCaller.dispose();
        }
        feedbackHelper.dismissSnackbar();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (getFragmentHost().isLoaded()) {
            return;
        }

        MenuItemWrapper editItem = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_cart_edit));
        MenuItemWrapper doneItem = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_cart_done));

        MenuItemWrapper closeItem = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_cart_close));

        // With no adapter, or with an empty list outside edit mode, edit and done are hidden.
        if(getAdapter() == null || (getAdapter().isEmpty() && !getAdapter().isDualSign())) {
            editItem.setItemVisible(false);
            doneItem.setItemVisible(false);
        } else {
            // A single admin hides edit and shows done with the single title. With several admins
            // in edit mode, neither branch changes these items.
            if(getSession().getCart().getAdmins().size() == 1) {
                editItem.setItemVisible(false);
                doneItem.setItemVisible(true);
                doneItem.setTitleRes(MarStrings.cart_menu_done_single);
                doneItem.setTitleColor(MarColorIds.menu_action_color, requireActivity());
            } else if (!getAdapter().isDualSign()) {
                editItem.setItemVisible(true);
                doneItem.setItemVisible(true);
                doneItem.setTitleRes(MarStrings.cart_menu_done_multiple);
                doneItem.setTitleColor(MarColorIds.menu_action_color, requireActivity());
            }
        }

        // The close item is always hidden in this fragment.
        closeItem.setItemVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen redraws rows, restarts scanning, re-enables side navigation,
        // refreshes the host and reattaches the snackbar.
        getAdapter().notifyDataSetChanged();
        BarcodeReader.startReceivingBarcodes(barcodeListener);
        ((RoverPatientActivity)getHaikuActivity()).setSideNavigationEnabled(true);
        getFragmentHost().refresh();
        attachFeedbackView();
    }

    private void enterEditMode() {
        // While the dual-sign flag is set, scanning and side navigation stay off.
        getAdapter().setDualSign(true);
        ((RoverPatientActivity) getHaikuActivity()).setSideNavigationEnabled(false);
        BarcodeReader.stopReceivingBarcodes();
        invalidateListViews();
        updateFooter();
        updateButtons();

        // Invalidate Menu
        getHostActivity().invalidateOptionsMenu();
        feedbackHelper.dismissSnackbar();
    }

    private void exitEditMode() {
        getAdapter().setDualSign(false);
        ((RoverPatientActivity) getHaikuActivity()).setSideNavigationEnabled(true);
        BarcodeReader.startReceivingBarcodes(barcodeListener);
        invalidateListViews();
        updateButtons();
        updateFooter();

        // Invalidate Menu
        getHostActivity().invalidateOptionsMenu();
        attachFeedbackView();
    }

    private void attachFeedbackView() {
        // rootView must already be set by onCreateView before this runs.
        feedbackHelper.showSnackbar(rootView.findViewById(MarIds.cart_feedback_container));
    }

    @Override
    public <F extends Fragment & AuthenticationWorkflowFragment.WorkflowListener> void startAuthentication(F listener, String token, boolean showRole, AuthenticationRequirement... requirements) {
        // This fragment never launches authentication; any call throws.
        throw new UnsupportedOperationException("Cannot launch authentication from Cart Fragment");
    }

    @Override
    public boolean isActionEnabled() {
        // The pending admins action is enabled only when the session says to show pending admins.
        return getSession().shouldShowPendingAdmins();
    }

    @Override
    public String getActionLabel() {
        return requireContext().getString(MarStrings.pending_admins_action);
    }

    @Override
    protected void onActionClicked() {
        // Cancel is only expected in edit mode; any other call throws IllegalStateException.
        if (getAdapter().isDualSign()) {
            exitEditMode();
        }  else {
            throw new IllegalStateException("Cancel was clicked outside edit mode");
        }
    }

    /** The cart never starts an authentication of its own. */
    @Override
    public boolean hasCallbackTag() {
        return false;
    }
}
