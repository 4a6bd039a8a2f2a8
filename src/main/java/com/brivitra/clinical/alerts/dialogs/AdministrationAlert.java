/*
 * Prompts about the administration cart, with wording and severity depending on whether the cart
 * is empty. createFor reads the session once and picks the alert class by session type.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;

/**
 * Base class for administration alert.
 */


public class AdministrationAlert extends TextAlert {

    boolean cartEmpty;

    public AdministrationAlert(Context context, boolean cartEmpty) {
        super(context, 0, 0);
        this.cartEmpty = cartEmpty;
    }

    public static BaseAlert createFor(MARSession session, Context context) {
        // Emptiness is captured once at creation, and this alert keeps that value afterwards.
        boolean cartEmpty = session.getCart().getAdmins().isEmpty();
        AdministrationAlert result;
        // Blood gets a TitledAlert and Feedings a FlaggedTextAlert, built with true; every other
        // session type uses this class directly.
        switch (session.getSessionType()) {
            case Blood:
                result = new TitledAlert(context, cartEmpty);
                break;
            case Feedings:
                result = new FlaggedTextAlert(context, cartEmpty, true);
                break;
            default:
                result = new AdministrationAlert(context, cartEmpty);
                break;
        }
        return result;
    }

    @Override
    public AlertSeverity getSeverity() {
        // An empty cart lowers the alert to LowPrioritySuggestion; any admin in the cart makes it
        // VeryImportant.
        return cartEmpty ? AlertSeverity.LowPrioritySuggestion : AlertSeverity.VeryImportant;
    }

    /** Title2 */
    @Override
    protected String getTitle() {
        if (cartEmpty) {
            return context.getResources().getString(ResourceIds.administrationCartEmptyDescription);
        }
        return context.getResources().getString(ResourceIds.administrationDescription);
    }

    /** Title1 */
    @Override
    protected String getMessage() {
        return context.getResources().getString(ResourceIds.administrationTitle);
    }
}
