/*
 * Shows a device conflict from a CheckForConflicts response as an alert, with body text assembled
 * from the conflict detail and buttons supplied by the caller. The constructor builds the text
 * once; callers then register buttons with addButton, each tied to an AlertResult and an
 * AlertAction. When BaseAlert asks for buttons, addButtons replays the registered list in order,
 * and after a choice getAction maps the chosen result back to its action. getTitle supplies the
 * built text and getMessage the response title.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.ButtonAction;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.devices.services.AlertAction;
import com.brivitra.clinical.model.mar.devices.services.CheckForConflicts;
import com.brivitra.clinical.model.mar.devices.services.ConflictDetail;
import com.brivitra.clinical.model.mar.devices.services.ConflictType;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConflictAlert extends BaseAlert {
    private final String title;
    /**
     * Keeps insertion order, which is the order addButtons passes the buttons on.
     */
    private final List<ButtonAction> buttons = new ArrayList();
    /**
     * Keyed by result, so registering two buttons with the same result keeps both buttons but only
     * the last action.
     */
    private HashMap<AlertResult, AlertAction> actionsByResult = new HashMap<>();
    private String message;
    /**
     * Changes only through setConflictType; nothing here derives it from the response.
     */
    private ConflictType conflictType;

    public ConflictAlert(Context context, CheckForConflicts.Response response, DateFormatter dateFormatter) {
        super(context);
        this.title = response.getTitle();
        // Runs before response is assigned, so buildMessage works only from its parameters.
        buildMessage(response, dateFormatter);
        this.response = response;
    }



    private final CheckForConflicts.Response response;

    /**
     * Picks the identifying text by conflict type: order name, patient lines, or pump name. For a
     * patient conflict with a name it writes name, unit and room-bed on three lines, e.g.
     * "name\nunit\n12-B"; with no name it falls back to a unit-only resource string.
     */
    private void buildMessage(CheckForConflicts.Response response, DateFormatter dateFormatter) {
        StringBuilder sb = new StringBuilder();
        ConflictDetail conflictDetail = response.getConflictDetail();
        switch (conflictDetail.getConflictType()) {
            case OnePumpTwoOrders:
                sb.append(conflictDetail.getOrderName());
                break;
            case OnePumpTwoPatients:
                if (!TextUtils.isEmpty(conflictDetail.getPatientName())) {
                    sb.append(conflictDetail.getPatientName());
                    sb.append("\n");
                    sb.append(conflictDetail.getPatientUnit());
                    sb.append("\n");
                    sb.append(conflictDetail.getPatientRoom());
                    sb.append("-");
                    sb.append(conflictDetail.getPatientBed());
                    break;
                } else {
                    sb.append(context.getString(ResourceIds.conflictPatientUnitOnly, conflictDetail.getPatientUnit()));
                    break;
                }
            case OneOrderTwoPumps:
            case SameOrderSamePump:
                sb.append(conflictDetail.getPumpName());
                break;
            // Any other conflict type shows the response's own message unchanged and gets no time
            // lines.
            default:
                this.message = response.getMessage();
                return;
        }
        // The association line uses one of two resource strings depending on whether an end time
        // exists; the disassociation line follows only when that time is set.
        if (!(conflictDetail == null || conflictDetail.getAssociationTime() == null)) {
            sb.append("\n\n");
            sb.append(context.getString(conflictDetail.getDisassociationTime() != null ? ResourceIds.associationTimeWithEnd : ResourceIds.associationTimeOpen, dateFormatter.formatDateTime(conflictDetail.getAssociationTime())));
        }
        if (!(conflictDetail == null || conflictDetail.getDisassociationTime() == null)) {
            sb.append("\n");
            sb.append(context.getString(ResourceIds.disassociationTime, dateFormatter.formatDateTime(conflictDetail.getDisassociationTime())));
        }
        this.message = sb.toString();
    }

    @Override
    protected void addButtons() {
        for (ButtonAction addButton : this.buttons) {
            putButton(addButton);
        }
    }

    /**
     * Only records the button; it reaches the alert when addButtons runs, so registration has to
     * come before that.
     */
    public void addButton(String str, AlertAction alertAction, AlertResult alertResult, AlertButtonType alertButtonType) {
        this.buttons.add(new ButtonAction(str, alertResult, alertButtonType));
        this.actionsByResult.put(alertResult, alertAction);
    }

    public AlertAction getAction(AlertResult alertResult) {
        // Returns null for a result that no button was registered with.
        return this.actionsByResult.get(alertResult);
    }

    public ConflictType getConflictType() {
        return this.conflictType;
    }

    public void setConflictType(ConflictType conflictType) {
        this.conflictType = conflictType;
    }

    @Override
    protected void populateFieldSection(LinearLayout linearLayout) {
    }

    public CheckForConflicts.Response getResponse() {
        return this.response;
    }

    /**
     * The built conflict text is returned as the second title, while the response title serves as
     * the message.
     */
    @Override
    protected String getTitle() {
        return this.message;
    }

    @Override
    protected String getMessage() {
        return this.title;
    }
}
