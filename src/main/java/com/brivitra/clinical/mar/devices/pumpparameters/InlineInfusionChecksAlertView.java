/*
 * Displays a DeviceRunningInfusionWarning as an inline alert with a title, a message and a set of
 * labelled rows. onFinishInflate inflates the alert layout, and setWarning, which needs that
 * layout, binds the warning's text to it. setWarning also binds the six rows and then puts the
 * refresh controls into the non-refreshing state. updateRefreshControls later swaps between a
 * progress bar and the update-time button while an update runs. Both controls are shown only if a
 * warning is set and its getShowRefresh is true.
 */
package com.brivitra.clinical.mar.devices.pumpparameters;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitra.clinical.alerts.dialogs.InlineAlertView;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.model.mar.devices.services.DeviceRunningInfusionWarning;

public class InlineInfusionChecksAlertView extends InlineAlertView {

    /**
     * Null until setWarning runs; while null, updateRefreshControls hides both the progress bar
     * and the button.
     */
    private DeviceRunningInfusionWarning warning;

    public InlineInfusionChecksAlertView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @description Bind a row to a value and whether or not it is highlighted
     *
     * @param row         The row to use for the binding of the data.
     * @param value       The value to put into the row's value.
     * @param highlighted Whether or not the value should be highlighted.
     */
    private void bindRow(final InlineInfusionChecksAlertRowView row,
                         final String value,
                         final boolean highlighted) {
        // The value is set before visibility so a hidden row still holds the latest text. A null
        // or empty value hides the row with GONE so it takes no space; for example, a warning
        // whose getWeight is empty drops the weight row entirely.
        row.setValue(value);
        row.setHighlighted(highlighted);
        row.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    /**
     * @return The progress bar shown while the update association time action is running.
     */
    private ProgressBar getUpdateAssociationProgressBar() {
        return (ProgressBar)this.findViewById(MarIds.inline_infusion_checks_alert_update_progress);
    }

    /**
     * Show the progress wheel while refreshing, otherwise the update time button, if the warning allows a refresh.
     *
     * @param isRefreshing True if this is a refreshing state, false if this is not a refreshing state.
     */
    public void updateRefreshControls(final boolean isRefreshing) {
        // When refresh is allowed exactly one of the two controls is visible: the progress bar
        // when isRefreshing is true, the button when it is false. With no warning, or
        // getShowRefresh false, both are GONE whatever isRefreshing is.
        this.getUpdateAssociationProgressBar().setVisibility(isRefreshing && this.warning != null && this.warning.getShowRefresh() ? View.VISIBLE : View.GONE);
        this.getUpdateAssociationTimeButton().setVisibility(!isRefreshing && this.warning != null && this.warning.getShowRefresh() ? View.VISIBLE : View.GONE);
    }

    /**
     * @return The Button used for the update association time action.
     */
    public Button getUpdateAssociationTimeButton() {
        return (Button)this.findViewById(MarIds.inline_infusion_checks_alert_update_time_button);
    }


    /**
     * @return The warning that is represented by this InlineInfusionChecksAlertView
     */
    public DeviceRunningInfusionWarning getWarning() {
        return this.warning;
    }

    /**
     * Inflate the layout xml after construction.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(this.getContext()).inflate(MarLayouts.inline_infusion_checks_alert, this);
    }

    /**
     * @param value The DeviceRunningInfusionWarning to set.  Its values are bound to the title, message and rows of this view.
     */
    public void setWarning(final DeviceRunningInfusionWarning value) {
        this.warning = value;
        // The warning's getters are called directly, so a non-null warning is required, and the
        // layout must already be inflated.
        this.setTitle(this.warning.getTitle());
        ((TextView)this.findViewById(MarIds.inline_infusion_checks_alert_message)).setText(this.warning.getMessage());

        // The medication row is bound without bindRow, so unlike the other rows it stays visible
        // even when the medication name is empty.
        InlineInfusionChecksAlertRowView medRow = (InlineInfusionChecksAlertRowView)this.findViewById(MarIds.inline_infusion_checks_alert_medication);
        medRow.setValue(this.warning.getMedicationName());
        medRow.setHighlighted(this.warning.getShouldHighlightMedication());

        this.bindRow((InlineInfusionChecksAlertRowView)this.findViewById(MarIds.inline_infusion_checks_alert_concentration), this.warning.getConcentration(), this.warning.getShouldHighlightConcentration());
        this.bindRow((InlineInfusionChecksAlertRowView)this.findViewById(MarIds.inline_infusion_checks_alert_dose), this.warning.getDose(), this.warning.getShouldHighlightDose());
        this.bindRow((InlineInfusionChecksAlertRowView)this.findViewById(MarIds.inline_infusion_checks_alert_weight), this.warning.getWeight(), this.warning.getShouldHighlightWeight());
        this.bindRow((InlineInfusionChecksAlertRowView)this.findViewById(MarIds.inline_infusion_checks_alert_height), this.warning.getHeight(), this.warning.getShouldHighlightHeight());
        this.bindRow((InlineInfusionChecksAlertRowView)this.findViewById(MarIds.inline_infusion_checks_alert_bsa), this.warning.getBsa(), this.warning.getShouldHighlightBsa());

        // Every new warning starts in the non-refreshing state, showing the update-time button if
        // the warning allows a refresh.
        this.updateRefreshControls(false);
    }
}
