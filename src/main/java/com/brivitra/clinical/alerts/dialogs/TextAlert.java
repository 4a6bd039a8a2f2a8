/*
 * A plain alert showing a title, a message and one button, which defaults to OK with result OK.
 * Text can come from strings or from resource ids: getTitle and getMessage prefer the strings and
 * fall back to the ids. Subclasses retarget the button by reassigning defaultButtonType and
 * defaultResult before createDialog calls addButtons.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class TextAlert extends BaseAlert {
    protected AlertButtonType defaultButtonType = AlertButtonType.OK;
    protected AlertResult defaultResult = AlertResult.OK;
    protected String messageText;
    private AlertSeverity severity = AlertSeverity.NotSpecified;
    protected String titleText;

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected void populateFieldSection(LinearLayout linearLayout) {
    }

    /**
     * Both ids stay 0 here, so the strings carry the text; the id fallback only has meaning when
     * an int constructor supplied real ids.
     */
    public TextAlert(Context context, String title, String message) {
        this(context, 0, 0);
        this.titleText = title;
        this.messageText = message;
    }

    /**
     * The first id ends up as the title and the second as the message. TextAlert(ctx, A, B) shows
     * string A as the title and string B as the body, because getTitle reads messageResId.
     */
    public TextAlert(Context context, int titleId, int messageId) {
        super(context);
        this.messageResId = titleId;
        this.titleResId = messageId;
    }

    public TextAlert(Context context, int titleId, int messageId, AlertSeverity alertSeverity) {
        super(context);
        this.severity = alertSeverity;
        this.messageResId = titleId;
        this.titleResId = messageId;
    }

    public TextAlert(Context context, String title, String message, AlertSeverity alertSeverity) {
        this(context, 0, 0, alertSeverity);
        this.titleText = title;
        this.messageText = message;
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected void addButtons() {
        addButton(this.defaultButtonType, this.defaultResult);
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    public AlertSeverity getSeverity() {
        return this.severity;
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected String getTitle() {
        String str = this.titleText;
        return str != null ? str : this.context.getResources().getString(this.messageResId);
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected String getMessage() {
        String str = this.messageText;
        return str != null ? str : this.context.getResources().getString(this.titleResId);
    }
}
