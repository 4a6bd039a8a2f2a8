/*
 * Text alert with a cancel button and a default button, set to Cancel and OK at first. Every
 * constructor calls initButtons after the superclass is built, and subclasses relabel by assigning
 * the same protected fields afterwards. addButtons reads the fields only when the buttons are
 * built.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

/**
 * An alert that uses Ok and Cancel
 */
public class OkCancelAlert extends TextAlert {

    /**
     * Paired with cancelResult; subclasses may reassign both before the buttons are added.
     */
    protected AlertButtonType cancelButtonType;

    protected AlertResult cancelResult;

    public OkCancelAlert(Context context, int titlerResourceId, int descriptionId) {
        super(context, titlerResourceId, descriptionId);
        initButtons();
    }

    public OkCancelAlert(Context context, String title, String description) {
        super(context, title, description);
        initButtons();
    }

    public OkCancelAlert(Context context, int titlerResourceId, int descriptionId, AlertSeverity severity) {
        super(context, titlerResourceId, descriptionId, severity);
        initButtons();
    }

    public OkCancelAlert(Context context, String title, String description, AlertSeverity severity) {
        super(context, title, description, severity);
        initButtons();
    }

    /**
     * Private, so a subclass's own initButtons does not override it; both run, this one first.
     */
    private void initButtons() {
        defaultButtonType = AlertButtonType.OK;
        cancelButtonType = AlertButtonType.Cancel;

        defaultResult = AlertResult.OK;
        cancelResult = AlertResult.Cancel;
    }

    @Override
    protected void addButtons () {
        // Cancel is added before the default button, so it comes first in button order.
        addButton(cancelButtonType, cancelResult);
        addButton(defaultButtonType, defaultResult);
    }

    @Override
    protected void populateFieldSection(LinearLayout fieldSection) {
        // Nothing to do here.
    }
}
