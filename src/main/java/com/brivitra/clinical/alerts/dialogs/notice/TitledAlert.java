/*
 * Builds a text alert that falls back to default resource strings when the given title or message
 * is null or empty.
 */
package com.brivitra.clinical.alerts.dialogs.notice;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class TitledAlert  extends TextAlert {
    public TitledAlert(Context context, String title, String message) {
        this(context, title, message, AlertSeverity.NotSpecified);
    }

    public TitledAlert(Context context, String title, String message, AlertSeverity severity) {
        super(context, title, message, severity);

        // Runs after super, so the defaults overwrite whatever the superclass stored;
        // TextUtils.isEmpty treats null and "" alike.
        setDefaultMessage(message);
        setDefaultTitle(title);
    }

    private void setDefaultTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            this.titleText = getContext().getString(ResourceIds.defaultAlertTitle);
        }
    }

    private void setDefaultMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            this.messageText = getContext().getString(ResourceIds.defaultAlertMessage);
        }
    }
}
