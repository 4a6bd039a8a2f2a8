/*
 * The pharmacy the orders go to, to confirm (Use this pharmacy) or change (Choose another); the
 * parent is the Callbacks.
 */
package com.brivitra.clinical.orders.pharmacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.model.Pharmacy;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

/**
 * Shows one pharmacy taken from its arguments. The parent fragment must implement Callbacks,
 * because onViewCreated casts it.
 */
public class PharmacySearchFragment extends BaseFragment {
    public interface Callbacks {
        void onPharmacySearchClosed();

        void onPharmacySearchRequested();
    }

    /**
     * The pharmacy must be non-null, since onViewCreated reads its name and address.
     */
    public static Bundle createArguments(Pharmacy pharmacy, boolean typeSearchEnabled) {
        Bundle args = new Bundle();
        args.putSerializable("Pharmacy", pharmacy);
        args.putBoolean("TypeSearchEnabled", typeSearchEnabled);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(OrderLayouts.pharmacy_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the same object that createArguments stored; if it is null, the getName call
        // below throws.
        Pharmacy pharmacy = (Pharmacy) getArguments().getSerializable("Pharmacy");
        ((TextView) view.findViewById(OrderViewIds.pharmacy_confirm_name)).setText(pharmacy.getName());
        ((TextView) view.findViewById(OrderViewIds.pharmacy_confirm_address)).setText(pharmacy.getAddress());
        // The cast runs when the view is created, so a parent without Callbacks fails then rather
        // than on the first tap.
        final Callbacks callbacks = (Callbacks) getParentFragment();
        // "Use this pharmacy" only closes the search; nothing is saved from this fragment.
        view.findViewById(OrderViewIds.pharmacy_confirm_use).setOnClickListener(v -> callbacks.onPharmacySearchClosed());
        view.findViewById(OrderViewIds.pharmacy_confirm_change).setOnClickListener(v -> callbacks.onPharmacySearchRequested());
    }
}
