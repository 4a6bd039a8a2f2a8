/*
 * Chooses the cart-related title and message strings for an administration alert. The title
 * depends on the inherited cartEmpty state and, only when the cart is empty, on useAlternate. The
 * message uses the alternate string when useAlternate is set and otherwise the parent's message.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;

public class FlaggedTextAlert extends AdministrationAlert {

    private boolean useAlternate;

    public FlaggedTextAlert(Context context, boolean isCartCapable, boolean useAlternate) {
        super(context, isCartCapable);
        this.useAlternate = useAlternate;
    }

    @Override
    protected String getTitle() {
        if (cartEmpty) {
            return useAlternate ? context.getResources().getString(ResourceIds.cartEmptyAlternateTitle) : context.getResources().getString(ResourceIds.cartEmptyTitle);
        } else {
            return context.getResources().getString(ResourceIds.cartTitle);
        }
    }

    @Override
    protected String getMessage() {
        return useAlternate ? context.getResources().getString(ResourceIds.alternateMessage) : super.getMessage();
    }
}
