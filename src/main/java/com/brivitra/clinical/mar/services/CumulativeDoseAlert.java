/*
 * Shows a critical cumulative-dose alert for an admin and records how the user resolved it. The
 * constructor captures the service response and its warning data, and getCustomContent turns that
 * data into stacked text rows and dividers. After onOverride, each alert from the response is
 * attached to every matching admin in the cart or the current admin; after clearReason, cancel
 * models are collected instead and later returned by getAlertHistory.
 */
package com.brivitra.clinical.mar.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.alerts.dialogs.AdminAlertBase;
import com.brivitra.clinical.mar.AdminTimeColors;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.CumulativeDoseWarningALT;
import com.brivitra.clinical.model.mar.CumulativeDoseWarningData;
import com.brivitra.clinical.model.mar.CumulativeDoseWarningTable;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MessageType;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.model.CategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CumulativeDoseAlert extends AdminAlertBase {

    private final Admin admin;
    /**
     * Holds only cancel models; override models go onto admins and never land here.
     */
    private ArrayList<AlertModel> alerts = new ArrayList<AlertModel>();
    private final DateFormatter dateFormatter;
    private CheckCumulativeDose.Response response;
    private final MARSession session;
    private final ArrayList<CumulativeDoseWarningData> warningData;

    public CumulativeDoseAlert(Context context, CheckCumulativeDose.Response response, MARSession session, Admin admin) {
        super(context, session.getPatientSettings(), session.getSystemSettings());
        this.response = response;
        this.warningData = response.getCumulativeDoseWarningData();
        this.admin = admin;
        this.session = session;

        // Assumes the application object is a HaikuApplication; its locale settings format the
        // admin instants in the dose table.
        dateFormatter = ((HaikuApplication)this.context.getApplicationContext()).getLocaleSettings();

        titleResId = MarStrings.cumulativeDoseTitle;
    }

    /**
     * Builds one AlertModel per ALT entry in the response, copying its ID, DAT and order IDs, then
     * either attaches it to admins as an override or queues it as a cancel.
     */
    private void applyAlerts(AlertResult result) {
        for (CumulativeDoseWarningALT alt : response.getCumulativeDoseWarningALT()) {
            AlertModel model = new AlertModel();
            model.setAltID(alt.getCumulativeAltID());
            model.setAltDAT(alt.getCumulativeAltDAT());
            model.setOrderIDs(alt.getCumulativeOrderIDs());
            model.setType(AlertType.CumulativeDose);
            if (result == AlertResult.Override) {
                model.setAction(AlertAction.Override);
                model.setReason(this.model.getReason());

                // Override all the relevant admins with this alert
                Map<String, Admin> adminMap = new HashMap<String, Admin>();
                adminMap.putAll(session.getCart().getAdmins());
                if (!session.getCart().getAdmins().containsKey(admin.getOrderID()))
                    adminMap.put(admin.getOrderID(), admin);

                // Order IDs with no admin in the map are skipped, and one model object is shared
                // by every admin it is added to.
                for (String id : alt.getCumulativeOrderIDs())
                    if (adminMap.containsKey(id))
                        adminMap.get(id).addAlert(model);
            } else {
                model.setAction(AlertAction.CancelAlert);
                alerts.add(model);
            }
        }
    }

    @Override
    protected void clearReason() {
        super.clearReason();

        // Runs after the base reset; each call appends a fresh set of cancel models, so repeated
        // calls add duplicates.
        applyAlerts(AlertResult.Cancel);
    }

    @Override
    protected DataRequirement getDataRequirement() {
        return DataRequirement.Required;
    }

    @Override
    protected CategoryList getReasonList() {
        return this.getSystemSettings().getCumulativeDoseReasons();
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.CumulativeDose;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected View getCustomContent() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Without warning data the layout stays empty.
        if (warningData == null)
            return layout;

        // Type of the previous warning entry, used to decide where section dividers go.
        MessageType lastType = null;
        for(int i = 0; i < warningData.size(); i++) {
            CumulativeDoseWarningData data = warningData.get(i);
            // A section divider is placed before an entry whose type differs from the previous
            // one. Entries of other types add no views but still update lastType.
            if (lastType != null && lastType != data.getType())
                layout.addView(LayoutInflater.from(context).inflate(MarLayouts.sectionDivider, layout, false));
            // Header and message entries become one text line each, joining the display message
            // with spaces; headers also get the header text style.
            if (data.getType() == MessageType.Header || data.getType() == MessageType.Message) {
                TextView text = new TextView(context);
                text.setText(TextHelper.join(" ", data.getDisplayMessage()));
                layout.addView(text);
                if (data.getType() == MessageType.Header)
                    text.setTextAppearance(context, AdminTimeColors.headerText);
            } else if(data.getType() == MessageType.Table) {
                // A divider goes before the first row of a table and after every row, so a two-row
                // table yields three dividers.
                boolean first = true;
                for(CumulativeDoseWarningTable table : data.getDoseTable()) {
                    if (first) {
                        layout.addView(LayoutInflater.from(context).inflate(MarLayouts.tableDivider, layout, false));
                        first = false;
                    }

                    TextView textView = new TextView(context);
                    textView.setText(table.getOrder());
                    layout.addView(textView);

                    textView = new TextView(context);
                    textView.setText(dateFormatter.formatDateTime(table.getAdminInstant()));
                    layout.addView(textView);

                    // The order and instant lines always appear; the dose line only when the row
                    // has a dose.
                    if (table.getAdminDose() != null) {
                        textView = new TextView(context);
                        textView.setText(context.getString(MarStrings.adminDoseLabel) + ": " + table.getAdminDose());
                        layout.addView(textView);
                    }

                    layout.addView(LayoutInflater.from(context).inflate(MarLayouts.tableDivider, layout, false));
                }
            }

            lastType = data.getType();
        }


        return layout;
    }

    @Override
    public List<AlertModel> getAlertHistory() {
        // Returns a copy so callers cannot alter the collected list.
        return new ArrayList<AlertModel>(alerts);
    }

    @Override
    protected void onOverride() {
        super.onOverride();

        applyAlerts(AlertResult.Override);
    }
}
