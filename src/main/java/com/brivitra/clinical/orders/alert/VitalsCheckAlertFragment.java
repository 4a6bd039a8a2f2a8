/*
 * Shows the alerts of one vitals check (VitalsCheckAlertListRenderView) with Save and Cancel;
 * the host activity, the Listener, hears which one the user chose. The check info travels in the
 * arguments Factory.newInstance makes.
 */
package com.brivitra.clinical.orders.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.Vitals;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

/**
 * The activity hosting this fragment receives the user's Save or Cancel choice. The check info
 * must be in the arguments before the view is created.
 */
public final class VitalsCheckAlertFragment extends BaseFragment {
    /**
     * This is implemented by the host activity, not by the parent fragment. The cast happens only
     * on a click, so a host that does not implement it fails when a button is pressed.
     */
    public interface Listener {
        void onSaved();

        void onCancelled();
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Despite its name, this returns only the arguments Bundle; the caller must set it on the
         * fragment. The info is stored with putSerializable under "CheckInfo", the key
         * onViewCreated reads.
         */
        public static Bundle newInstance(Vitals.CheckInfo info) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("CheckInfo", info);
            return arguments;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(OrderLayouts.vitals_check_alert_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must come from Factory.newInstance. Without them getArguments returns null
        // and this line throws.
        Vitals.CheckInfo info = (Vitals.CheckInfo) getArguments().getSerializable("CheckInfo");
        VitalsCheckAlertListRenderView alertList = view.findViewById(OrderViewIds.vitals_check_alert_list);
        // The list shows whatever alerts the check info carries; this fragment does not filter
        // them.
        alertList.setItems(info.getAlerts());
        view.findViewById(OrderViewIds.vitals_check_save).setOnClickListener(v -> ((Listener) getActivity()).onSaved());
        view.findViewById(OrderViewIds.vitals_check_cancel).setOnClickListener(v -> ((Listener) getActivity()).onCancelled());
    }
}
