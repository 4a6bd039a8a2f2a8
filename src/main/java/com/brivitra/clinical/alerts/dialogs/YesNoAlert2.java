/*
 * Builds a plain two-button dialog from caller-supplied strings. The constructor only stores the
 * texts, and the BaseAlert hooks read them back when the dialog is built; severity is always
 * NotSpecified and the field section stays empty.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

/**
 * Two button dialog with no other information or controls; the caller provides the title and message.
 */

public class YesNoAlert2 extends BaseAlert {

    private String negativeText;

    private String positiveText;

    private String message;

    private String title;

    public YesNoAlert2(Context context, String title, String message, String negativeText, String positiveText) {
        super(context);
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
    }

    @Override
    protected void addButtons () {
        // Negative is added before Positive, and each button carries the caller's text plus a
        // matching result and button type.
        putButton(new ButtonAction(negativeText, AlertResult.Negative, AlertButtonType.Negative));
        putButton(new ButtonAction(positiveText, AlertResult.Positive, AlertButtonType.Positive));
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.NotSpecified;
    }


    @Override
    protected String getTitle() {
        // The caller's message is returned as the second title, while getMessage below returns the
        // caller's title.
        return message;
    }

    /** Title1 */
    @Override
    protected String getMessage() {
        return title;
    }

    @Override
    protected void populateFieldSection(LinearLayout fieldSection) {
        // Nothing to do
    }
}
