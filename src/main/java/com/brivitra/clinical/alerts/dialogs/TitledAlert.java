/*
 * Replaces the administration alert's title with the cart-empty title whenever cartEmpty is set,
 * and otherwise keeps the superclass title.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;

public class TitledAlert extends AdministrationAlert {
    public TitledAlert(Context context, boolean z) {
        super(context, z);
    }

    @Override // com.brivitra.clinical.alerts.dialogs.AdministrationAlert, com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected String getTitle() {
        if (this.cartEmpty) {
            return this.context.getResources().getString(ResourceIds.cartEmptyTitle);
        }
        return super.getTitle();
    }
}
