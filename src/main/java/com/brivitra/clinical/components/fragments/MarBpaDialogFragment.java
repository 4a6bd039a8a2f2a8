/*
 * MAR variant of the BPA dialog: it adds an order ID and administration time to the base
 * arguments, relabels the buttons, and fills the medication header once resumed. Its
 * MarHostListener host supplies the MAR session, and that session's MAR state is what logging
 * sends.
 */
package com.brivitra.clinical.components.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.components.callbacks.MarHostListener;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.State;

import java.util.Date;
import java.util.List;

/**
 * A fragment that displays the BPA html content to the user as well as a
 * cancel and save button.
 */
public class MarBpaDialogFragment extends BpaDialogFragment<MarHostListener> implements IMarHost {

    public static final String TAG = MarBpaDialogFragment.class.getName();

    private static final String ARG_ORDER_ID = "bpaDialogFragment.orderID";
    private static final String ARG_ADMIN_TIME = "bpaDialogFragment.adminTime";

    /**
     * Base arguments from createArguments plus the order ID and admin time; alerts must be
     * non-null, since non-ArrayList lists are copied.
     */
    public static MarBpaDialogFragment newInstance(String orderId, Date adminTime, String html, List<String> alerts) {

        Bundle args = BpaDialogFragment.createArguments(html, alerts);
        args.putString(ARG_ORDER_ID, orderId);
        args.putSerializable(ARG_ADMIN_TIME, adminTime);

        MarBpaDialogFragment dialog = new MarBpaDialogFragment();
        dialog.setSecureArguments(args);

        return dialog;
    }

    private String orderId;
    private Date adminTime;

    @Override
    public MARSession getSession() {
        // The session is never cached here; each call reads it from the fragment host.
        return getFragmentHost().getSession();
    }

    @Override
    protected State getState() {
        return getSession().getMarState();
    }

    @Override
    public void onCreateSecure(Bundle securePreviousState) {
        super.onCreateSecure(securePreviousState);
        Bundle args = getSecureArguments();
        orderId = args.getString(ARG_ORDER_ID);
        adminTime = (Date)args.getSerializable(ARG_ADMIN_TIME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        acceptButton.setText(ComponentStrings.bpaAccept);
        cancelButton.setText(ComponentStrings.bpaCancel);

        return v;
    }

    @Override
    public void onResume() {
        // super.onResume runs first, so the HTML load and back-key handling are in place before
        // the header is bound with the host's current session.
        super.onResume();
        headerView.bindAdministration(orderId, adminTime, this.getHaikuActivity(), getSession());
    }
}
