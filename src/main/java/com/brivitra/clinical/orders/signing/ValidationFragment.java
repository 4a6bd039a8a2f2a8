/*
 * The problems ValidateOrders found with the orders about to be signed (handed over through the
 * ResultRegistry by the signing screen, its parent); the user signs anyway or cancels.
 */
package com.brivitra.clinical.orders.signing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.command.ValidateOrders;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.ResultRegistry;
import com.brivitra.model.orderentry.ErrorMessage;

/**
 * The parent fragment must implement SigningCallbacks. It must also have registered a
 * ValidateOrders.Response in the ResultRegistry before this view is created.
 */
public class ValidationFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(OrderLayouts.sign_validation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The value is looked up by the parent fragment and the response class. A null value
        // leaves the message text empty instead of failing.
        ValidateOrders.Response response = ResultRegistry.Registry.forFragment(getParentFragment(), ValidateOrders.Response.class).getValue();
        StringBuilder text = new StringBuilder();
        if (response != null) {
            // Writes one line per error message. The final trim drops the trailing newline:
            // messages "A" and "B" give "A\nB\n", which becomes "A\nB".
            for (ErrorMessage message : response.getErrorMessages()) {
                text.append(message.getText()).append('\n');
            }
        }
        ((TextView) view.findViewById(OrderViewIds.sign_validation_messages)).setText(text.toString().trim());
        // Casts the parent to SigningCallbacks, which throws ClassCastException if the parent does
        // not implement it.
        final SigningCallbacks callbacks = (SigningCallbacks) getParentFragment();
        // Continue sends true, meaning sign despite the problems. Cancel on the next line sends
        // false.
        view.findViewById(OrderViewIds.sign_validation_continue).setOnClickListener(v -> callbacks.onValidationResult(true));
        view.findViewById(OrderViewIds.sign_validation_cancel).setOnClickListener(v -> callbacks.onValidationResult(false));
    }
}
