/*
 * Hosts a MultiplePackageFragment in a title-less dialog for scanning a medication's packages.
 * newArguments packs the order ID, scan counts, action and options into a bundle. onCreate reads
 * them back, and onResume looks up the admin and adds the child fragment once. The dialog is
 * itself a MultiPackageHost: it serves its host's session, and onDialogDismissed closes it before
 * forwarding the result to its own host. Back key presses go to the child fragment, which cancels
 * or finishes scanning depending on showCancelButton.
 */
package com.brivitra.clinical.mar.multipackage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.components.dialogs.NavigationAwareDialog;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

public class MultiPackageDialogFragment extends NavigationAwareDialog<MultiPackageHost> implements MultiPackageHost, BackPressHandler {

    public static final String TAG = MultiPackageDialogFragment.class.getName();

    /**
     * Bundle keys shared by newArguments, onCreate and findAdmin.
     */
    private static final String ARG_ORDER_ID = "multiplePackageDialogFragment.orderId";
    private static final String ARG_ADDITIONAL_INFO = "multiplePackageDialogFragment.additionalInfo";
    private static final String ARG_SHOW_CANCEL_BUTTON = "multiplePackageDialogFragment.showCancelButton";
    private static final String ARG_SCAN_COUNT = "multiplePackageDialogFragment.scanCount";
    private static final String ARG_REQUIRED_SCAN_COUNT = "multiplePackageDialogFragment.requiredScanCount";
    private static final String ARG_ACTION = "multiplePackageDialogFragment.action";
    private static final String ARG_MAR_SESSION = "multiplePackageDialogFragment.marSession";

    private AdditionalInfo additionalInfo;
    private Boolean showCancelButton;
    private int scanCount;
    private int requiredScanCount;
    private Action action;

    private View rootView;
    private MultiplePackageFragment scanFragment;

    /**
     * Only the admin's order ID is stored, not the admin itself; findAdmin later resolves it
     * against the cart.
     */
    public static Bundle newArguments(Admin admin, AdditionalInfo additionalInfo,
                                      Boolean showCancelButton, int scanCount, int requiredScanCount,
                                      Action action, MARSession session) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ORDER_ID, admin.getOrderID());
        arguments.putSerializable(ARG_ADDITIONAL_INFO, additionalInfo);
        arguments.putBoolean(ARG_SHOW_CANCEL_BUTTON, showCancelButton);
        arguments.putInt(ARG_SCAN_COUNT, scanCount);
        arguments.putInt(ARG_REQUIRED_SCAN_COUNT, requiredScanCount);
        arguments.putSerializable(ARG_ACTION, action);
        arguments.putSerializable(ARG_MAR_SESSION, session);
        return arguments;
    }

    /**
     * Delegates to the dialog's host, so the session used here is the host's current one.
     */
    @Override public MARSession getSession() { return getFragmentHost().getSession(); }


    /**
     * An unvalidated admin that is not in the cart takes priority; otherwise the order ID argument
     * is looked up in the cart's admins, which gives null if that order is not there.
     */
    private Admin findAdmin() {
        Admin unvalidatedAdminNotInCart = getSession().getUnvalidatedAdminNotInCart();
        if (unvalidatedAdminNotInCart != null) {
            return unvalidatedAdminNotInCart;
        }
        else {
            String orderId = getArguments().getString(ARG_ORDER_ID);
            if (orderId == null) {
                // A missing order ID is a setup error, so this throws instead of returning null.
                throw new IllegalStateException("Fragment needs order ID argument");
            } else {
                return (Admin) getSession().getCart().getAdmins().get(orderId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values always come from the original arguments, which are kept when the fragment is
        // recreated.
        Bundle args = getArguments();
        additionalInfo = (AdditionalInfo) args.getSerializable(ARG_ADDITIONAL_INFO);
        showCancelButton = args.getBoolean(ARG_SHOW_CANCEL_BUTTON);
        scanCount = args.getInt(ARG_SCAN_COUNT);
        requiredScanCount = args.getInt(ARG_REQUIRED_SCAN_COUNT );
        action = (Action)args.getSerializable(ARG_ACTION);

        // No title bar; a theme of 0 keeps the default dialog theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MarLayouts.a0, container, false);

        // route the device's back key to the back-press handling of this dialog
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Consuming the key-up keeps the dialog's own back handling from cancelling
                    // it; the key-down and all other keys return false.
                    onBackPressed(); // when a device's back key is pressed
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // With a cancel button, the back key cancels scanning, otherwise it finishes scanning; the
        // press is consumed either way.
        if (scanFragment == null) {
            scanFragment = (MultiplePackageFragment) getChildFragmentManager().findFragmentByTag(MultiplePackageFragment.TAG);
        }
        if (scanFragment == null) {
            onDialogDismissed(false);
            return true;
        }
        if (showCancelButton) {
            scanFragment.cancelScanning();
        }
        else {
            scanFragment.finishScanning();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Admin admin = findAdmin();

        // With no admin there is nothing to scan, so the child fragment is not added.
        if(admin == null) {
            return;
        }

        if(getDialog() != null) {
            // Touches outside are ignored, so the dialog closes only through the child fragment or
            // the back key.
            getDialog().setCanceledOnTouchOutside(false);
        }

        // if the nested fragment has not yet been created
        if(getChildFragmentManager().findFragmentByTag(MultiplePackageFragment.TAG) == null) {
            scanFragment = new MultiplePackageFragment();
            scanFragment.setArguments(MultiplePackageFragment.createArguments(
                    admin, additionalInfo, showCancelButton, scanCount, requiredScanCount, action));
            ((ViewGroup) rootView.findViewById(MarIds.V0)).removeAllViews(); // safety
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();

            tx.add(MarIds.V0, scanFragment, MultiplePackageFragment.TAG);
            tx.commit();
        }
    }

    @Override
    public void onDialogDismissed(boolean wasCancelled) {
        // Dismisses this dialog first, then passes wasCancelled on to its own host.
        dismiss();
        getFragmentHost().onDialogDismissed(wasCancelled);
    }
}
