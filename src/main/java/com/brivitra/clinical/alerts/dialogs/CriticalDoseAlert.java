/*
 * Builds a critical dose alert whose content is an inflated custom view rather than text.
 * getCustomContent walks the dose alert models, showing and binding the single-dose or
 * multiple-dose bar for each. It then uses the first model for the shared pieces: the history of
 * any earlier override and the list of extra warnings. bindHxInfo fills the override user, reason
 * and comment rows from that history and hides each empty row, hiding the whole section when no
 * row gets text. getTitle returns null because the body lives in the custom view.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.alerts.AlertLayouts;
import com.brivitra.clinical.alerts.OverdoseBar;
import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.interactions.CriticalDoseAlertModel;
import com.brivitra.clinical.model.interactions.RxAlert;
import com.brivitra.clinical.model.interactions.RxAlertHxInfo;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.RxAlertOverrideRequirement;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class CriticalDoseAlert extends RxOverrideAlert {

    /**
     * Index 0 is read for shared data in getCustomContent, so the list needs at least one entry.
     */
    private ArrayList<CriticalDoseAlertModel> doseAlerts;
    /**
     * Passed to each OverdoseBar when a model is bound.
     */
    private DateFormatter host;

    public CriticalDoseAlert(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Medication medication, RxAlertOverrideRequirement requirement, ArrayList<CriticalDoseAlertModel> doseAlerts, DateFormatter host) {
        super(context, patientSettings, systemSettings, medication, requirement);
        this.doseAlerts = doseAlerts;
        this.host = host;
    }

    /** Stuff for a previously performed override below */
    private void bindHxInfo(View view, RxAlert alert) {

        String userName=null;
        // Becomes true once the user, reason or comment row gets text; if it stays false the whole
        // override section is hidden.
        boolean showSection = false;

        HashMap<String, RxAlertHxInfo> hxInfo = alert == null ? null : alert.getHxInfo();
        // No alert, a null map, a null values view or empty values all count as no prior override.
        boolean hasOverride = !(hxInfo==null || hxInfo.values()==null || hxInfo.values().isEmpty());
        if (hasOverride) {
            // Only the first of the map's values is shown, even when the map holds several
            // entries.
            RxAlertHxInfo info = hxInfo.values().toArray(new RxAlertHxInfo[]{})[0];

            //user name
            if (!TextUtils.isEmpty(info.getOverrideUser())) {
                showSection=true;
                // The user string is split on newlines and its second part becomes the displayed
                // name, so a two-line value shows only its second line.
                String[] nRole = info.getOverrideUser().split("\\n");
                userName = nRole[1];
                ((TextView)view.findViewById(AlertIds.overrideUserText)).setText(context.getString(ResourceIds.overrideUserAndInstant,userName,info.getOverrideInstant()));
            } else {
                view.findViewById(AlertIds.overrideUserRow).setVisibility(View.GONE);
            }

            //reason
            if (!TextUtils.isEmpty(info.getOverrideReason())) {
                // As with the user, only the second newline-separated part of the reason is shown.
                String reason = info.getOverrideReason().split("\\n")[1];
                ((TextView) view.findViewById(AlertIds.overrideReasonText)).setText(reason);
                showSection=true;
            } else {
                view.findViewById(AlertIds.overrideReasonRow).setVisibility(View.GONE);
            }

            //comment
            if (!TextUtils.isEmpty(info.getOverrideComment())) {
                ((TextView)view.findViewById(AlertIds.overrideCommentText)).setText(info.getOverrideComment());
                showSection = true;
            } else {
                view.findViewById(AlertIds.overrideCommentRow).setVisibility(View.GONE);
            }
        }

        // Also covers the no-history case, where showSection was never set.
        if (!showSection) {
            view.findViewById(AlertIds.overrideSection).setVisibility(View.GONE);
        }
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.CriticalDose;
    }

    @Override
    protected View getCustomContent() {
        // Inflated with a null parent, so the layout is not attached to a container here.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(AlertLayouts.criticalDoseAlertContent,null);

        OverdoseBar smallBar = view.findViewById(AlertIds.singleDoseBar);
        TextView smallTitle = view.findViewById(AlertIds.singleDoseTitle);

        OverdoseBar largeBar = view.findViewById(AlertIds.multipleDoseBar);
        TextView largeTitle = view.findViewById(AlertIds.multipleDoseTitle);

        // Additional warnings come only from the first model, even when several are passed.
        ArrayList<String> additionalWarnings = doseAlerts.get(0).getAdditionalDoseWarnings();
        // The subtitle view is overwritten on each pass, so the last model's subtitle is the one
        // shown. A later model of the same kind rebinds the same bar.
        for (CriticalDoseAlertModel cdam : doseAlerts) {
            ((TextView)view.findViewById(AlertIds.subtitle)).setText(cdam.getSubtitle());

            if (cdam.isSingleDose()) {
                smallBar.setVisibility(View.VISIBLE);
                smallTitle.setVisibility(View.VISIBLE);
                smallBar.bindModel(cdam, host);
            } else {
                largeBar.setVisibility(View.VISIBLE);
                largeTitle.setVisibility(View.VISIBLE);
                largeBar.bindModel(cdam, host);
            }

        }

        // Override history comes from the first model's critical alert.
        bindHxInfo(view,doseAlerts.get(0).getCriticalAlert());
        if (additionalWarnings != null && !additionalWarnings.isEmpty()) {
            TextView additionalWarningsTextView = view.findViewById(AlertIds.additionalWarningsText);
            View frmAdditionalWarnings = view.findViewById(AlertIds.additionalWarningsFrame);
            frmAdditionalWarnings.setVisibility(View.VISIBLE);
            view.findViewById(AlertIds.additionalWarningsText).setVisibility(View.VISIBLE);
            // Warnings are joined with <br> and parsed as HTML, so each appears on its own line
            // and any markup in them is rendered; three warnings a, b and c give a<br>b<br>c.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < additionalWarnings.size(); i++) {
                builder.append(additionalWarnings.get(i));
                if (i != additionalWarnings.size() - 1) {  // add line break if not last
                    builder.append("<br>");
                }
            }
            additionalWarningsTextView.setText(Html.fromHtml(builder.toString()));
        }

        return view;
    }

    @Override
    protected String getMessage() {
        // The message is a fixed resource string, whatever the models hold.
        return getContext().getString(ResourceIds.criticalDoseMessage);
    }

    @Override
    protected String getTitle() {
        // Implementation handled in getCustomContent
        return null;
    }

}
