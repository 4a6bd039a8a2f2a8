/*
 * Shows a fixed title and message read from string resources. The zero ids given to TextAlert are
 * not read here, since both text getters fetch their own resources.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;

public class ResourceTextAlert extends TextAlert {

    public ResourceTextAlert(Context context) {
        super(context, 0, 0);
    }

    @Override
    protected String getTitle() {
        return getContext().getResources().getString(ResourceIds.resourceAlertTitle);
    }

    @Override
    protected String getMessage() {
        return getContext().getResources().getString(ResourceIds.resourceAlertMessage);
    }
}
