/*
 * The order session screen that hosts signing (OrderSigningFragment is its child): it gives the
 * session and patient context, hears the signed orders (those to call in; a legacy server may
 * start a new session with them), a chosen pharmacy, and when the signing workflow closes (the
 * summaries are refreshed).
 */
package com.brivitra.clinical.orders.signing;

import com.brivitra.clinical.orders.command.CallIn;
import com.brivitra.clinical.orders.model.IEditableOrderSession;
import com.brivitra.clinical.orders.model.Pharmacy;
import com.brivitra.haiku.android.solberen.PatientContext;

public interface SigningHost extends PatientContext {
    IEditableOrderSession getOrderSession();

    void onPharmacySelected(Pharmacy pharmacy);

    void signOrders(CallIn.Order[] orders);

    @Deprecated
    void startNewSessionAfterSigning(String sessionID, CallIn.Order[] orders);

    void onSigningRefreshRequested();
}
