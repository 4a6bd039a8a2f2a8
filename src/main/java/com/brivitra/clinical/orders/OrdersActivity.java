/*
 * The orders screen of one patient, started by OrdersLauncherFragment with the patient, encounter,
 * open-patient source and the session's order settings as extras; the order screens read the
 * settings back from it.
 */
package com.brivitra.clinical.orders;

import android.os.Bundle;

import com.brivitra.clinical.orders.model.OrderSettings;
import com.brivitra.haiku.android.solberen.BasePatientActivity;

public class OrdersActivity extends BasePatientActivity {
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        if (savedInstanceState == null) {
            setContentFragmentOf(OrderSessionFragment.class);
        }
    }

    public OrderSettings getOrderSettings() {
        return (OrderSettings) getIntent().getSerializableExtra("OrderSettings");
    }
}
