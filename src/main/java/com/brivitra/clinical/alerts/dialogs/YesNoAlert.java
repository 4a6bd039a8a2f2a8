/*
 * Shows a Yes/No dialog with no field section, whose button labels and texts can come from
 * resources or strings. Resource constructors store the title id in messageResId and the message
 * id in titleResId, and getTitle and getMessage read them back crosswise, so the title id still
 * supplies the title. String constructors chain to them with zero ids and then set texts that take
 * precedence over resources. Severity is NotSpecified unless one is given.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

/**
 * A no-reason Yes / No alert that can be given a custom yes/no button text.
 */

public class YesNoAlert extends BaseAlert {

    private String yesText, noText;
    AlertSeverity severity = AlertSeverity.NotSpecified;
    private String titleText;
    private String messageText;

    public YesNoAlert(Context context, int titleResourceId, int messageResourceId) {
        super(context);
        this.messageResId = titleResourceId;
        this.titleResId = messageResourceId;
    }

    @Override
    protected void addButtons() {
        // No maps to Cancel, so declining reports the same result as cancelling.
        addButton(AlertButtonType.No, AlertResult.Cancel);
        addButton(AlertButtonType.Yes, AlertResult.Yes);
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    @Override
    protected void populateFieldSection(LinearLayout linearLayout) {
        // don't show a field section for yes/no type alert
    }

    @Override
    public AlertSeverity getSeverity() {
        return severity;
    }

    /*
        Define the button text
     */
    @Override
    protected String getButtonText(AlertButtonType type) {

        // Custom labels apply only when non-empty; otherwise the parent's default label for that
        // button type is used.
        if (type == AlertButtonType.Yes && !TextUtils.isEmpty(yesText)) {
            return yesText;
        } else if (type == AlertButtonType.No && !TextUtils.isEmpty(noText)) {
            return noText;
        }
        return super.getButtonText(type);
    }

    @Override
    protected String getTitle() {
        // A non-null titleText takes precedence; otherwise messageResId, which holds the title
        // resource id, is looked up.
        return titleText != null ? titleText : context.getResources().getString(messageResId);
    }

    @Override
    protected String getMessage() {
        // A non-null messageText takes precedence; otherwise titleResId, which holds the message
        // resource id, is looked up.
        return messageText != null ? messageText : context.getResources().getString(titleResId);
    }

    public YesNoAlert(Context context, int titleResourceId, int messageResourceId, AlertSeverity severity) {
        super(context);
        this.messageResId = titleResourceId;
        this.titleResId = messageResourceId;
        this.severity = severity;
    }

    public YesNoAlert(Context context, String titleText, String messageText) {
        this(context, 0, 0);
        this.titleText = titleText;
        this.messageText = messageText;
    }

    public YesNoAlert(Context context, String titleText, String messageText, AlertSeverity severity) {
        this(context, 0, 0, severity);
        this.titleText = titleText;
        this.messageText = messageText;
    }

}
