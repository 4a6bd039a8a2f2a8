/*
 * Shown when signing started a new order session (legacy e-prescribing): the orders that must be
 * called in to the pharmacy.
 */
package com.brivitra.clinical.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivitra.clinical.orders.command.CallIn;
import com.brivitra.clinical.orders.model.IOrderSession;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class NewOrderSessionFragment extends BaseFragment {
    /**
     * The bound on T makes the session both an IOrderSession and Serializable, so putSerializable
     * accepts it. The orders array goes in under "CallInOrders", which is the key onCreateView
     * reads back.
     */
    public static <T extends IOrderSession & Serializable> Bundle createArguments(T orderSession, CallIn.Order[] orders) {
        Bundle args = new Bundle();
        args.putSerializable("OrderSession", orderSession);
        args.putSerializable("CallInOrders", orders);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(OrderStrings.call_in_title);
        ArrayList<String> titles = new ArrayList<>();
        // A missing or null array gives an empty list rather than a failure. getArguments() itself
        // must be non-null, which holds when the arguments came from createArguments.
        CallIn.Order[] orders = (CallIn.Order[]) getArguments().getSerializable("CallInOrders");
        if (orders != null) {
            for (CallIn.Order order : orders) {
                titles.add(order.getTitle());
            }
        }
        ListView list = new ListView(inflater.getContext());
        // The list is built in code, not inflated, with one platform simple_list_item_1 row per
        // order title in the array's order.
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        return list;
    }
}
