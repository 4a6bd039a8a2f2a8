/*
 * Critical alert with a single Cancel button and no fields, showing caller-supplied text.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public final class MessageAlert extends BaseAlert {
    private final String title;
    private final String message;

    public MessageAlert(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void addButtons() {
        this.addButton(AlertButtonType.Cancel, AlertResult.Cancel);
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    @Override
    protected String getTitle() {
        // The constructor's message is shown as the title text, and its title is shown through
        // getMessage.
        return this.message;
    }

    @Override
    protected String getMessage() {
        return this.title;
    }

    @Override
    protected void populateFieldSection(LinearLayout content) {
    }
}
