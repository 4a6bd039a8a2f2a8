/*
 * Builds the off-schedule alert, composing a two-line title, a dismissible flag and a button
 * layout in one pass through initialize. initialize tests the administration time against the
 * scheduled instant and the medication's off-schedule limit. getTitle, hasAdmin and addButtons
 * then read the state it leaves, so initialize must run before any of them. The public constructor
 * calls it directly; the protected one passes no admin and skips it, so a subclass must call
 * initialize itself.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OffScheduleAlert2 extends AdminAlert {
    /**
     * Null until initialize picks a layout; a null value makes addButtons show only a GoBack
     * button.
     */
    private AlertButtonType buttonType;
    /**
     * Starts true and is cleared only by the restricted early and late branches of initialize.
     */
    private boolean dismissible = true;
    private boolean isUnvalidatedAdmin;
    private MARSession session;
    protected String message;

    public OffScheduleAlert2(Context context, MARSession session, DateFormatter dateFormatter, Admin admin, Date replacementTime, boolean ignoresDismissibleRestrictions) {
        super(context, session.getPatientSettings(), session.getSystemSettings(), admin);
        this.session = session;
        initialize(session, dateFormatter, admin, replacementTime, ignoresDismissibleRestrictions);
    }

    protected OffScheduleAlert2(Context context, MARSession session) {
        super(context, session.getPatientSettings(), session.getSystemSettings(), null);
        this.session = session;
    }

    protected void setButtonType(AlertButtonType buttonType) {
        this.buttonType = buttonType;
    }

    protected void initialize(MARSession session, DateFormatter dateFormatter, Admin admin, Date replacementTime, boolean ignoresDismissibleRestrictions) {
        this.setAdmin(admin);
        Medication medication = admin.getMedication();
        // Must be set before hasActions is called below, because hasActions depends on this flag.
        if (admin.equals(session.getUnvalidatedAdminNotInCart())) {
            isUnvalidatedAdmin = true;
        }

        String line1 = context.getString(ResourceIds.offScheduleMedicationText, medication.getName());
        String line2;
        // Only an unvalidated new admin can take this branch; it skips the timing checks and
        // offers Accept, which returns Override.
        if (this.hasActions()) {
            line2 = this.getContext().getString(ResourceIds.offScheduleActionsText, this.getPatientSettings().getRestrictReschedulingMessage());
            this.setButtonType(AlertButtonType.Accept);
        } else {
            Date administrationTime;
            // A replacement time, when given, is tested in place of the admin's recorded
            // administered instant.
            if (replacementTime != null) {
                administrationTime = replacementTime;
            } else {
                administrationTime = this.getAdmin().getInstantAdministered();
            }

            String s = context.getString(ResourceIds.offScheduleAdministeredText, medication.getName(), dateFormatter.formatDateTime(administrationTime));
            Boolean isEarly = null;
            // A new admin skips the early and late checks and gets only the restriction text; an
            // unvalidated one keeps the medication-name line instead of the administered-time
            // line.
            if (this.getAdmin().isNewAdmin()) {
                if (!isUnvalidatedAdmin) {
                    line1 = s;
                }
                line2 = session.getPatientSettings().getRestrictReschedulingMessage();
            } else {
                line1 = "";
                if (this.isLateAdministration(this.getAdmin(), administrationTime)) {
                    // With restrictions ignored, a late admin stays dismissible and shows its
                    // administered time together with the restriction text.
                    if (ignoresDismissibleRestrictions) {
                        line2 = session.getPatientSettings().getRestrictReschedulingMessage();
                        line1 = s;
                    } else {
                        // A restricted late admin cannot be dismissed, offers Back Document, and
                        // its text names the scheduled time.
                        this.dismissible = false;
                        this.setButtonType(AlertButtonType.BackDocument);
                        isEarly = false;
                        line2 = this.getContext().getString(ResourceIds.offScheduleLateRestrictionText, session.getPatientSettings().getRestrictReschedulingMessage(), dateFormatter.formatDateTime(this.getAdmin().getInstantScheduled()));
                    }
                } else if (this.isEarlyAdministration(this.getAdmin(), administrationTime)) {
                    if (ignoresDismissibleRestrictions) {
                        line2 = session.getPatientSettings().getRestrictReschedulingMessage();
                        line1 = s;
                    } else {
                        isEarly = true;
                        List<Admin> admins = new ArrayList<Admin>();
                        admins.add(this.getAdmin());
                        this.dismissible = false;
                        // Prepare is offered only for an unvalidated admin whose next step is
                        // med-room validation; otherwise buttonType stays null and only GoBack is
                        // drawn.
                        if (isUnvalidatedAdmin && session.isNextStepMedRoomValidate(admins)) {
                            this.setButtonType(AlertButtonType.Prepare);
                            Calendar dateCalendar = Calendar.getInstance();
                            // The earliest allowed time is the scheduled instant minus the limit:
                            // scheduled 10:00 with an 1800 s limit gives 09:30.
                            dateCalendar.setTimeInMillis(this.getAdmin().getInstantScheduled().getTime() - (this.getAdmin().getMedication().offScheduleLimitSecondsValue()) * 1000);
                            Date earlyReschedulingTime = dateCalendar.getTime();
                            line2 = this.getContext().getString(ResourceIds.offScheduleEarlyRestrictionText,
                                    dateFormatter.formatDateTime(earlyReschedulingTime), session.getPatientSettings().getRestrictReschedulingMessage());

                        } else {
                            line2 = session.getPatientSettings().getRestrictReschedulingMessage();
                        }
                    }

                } else {
                    // The time lies inside the window on both sides, so both lines stay empty.
                    line2 = "";
                }
                // isEarly is set only on the restricted branches, and then line1 is replaced with
                // the early or late wording.
                if (isEarly != null) {
                    if (isEarly) {
                        line1 = context.getString(ResourceIds.offScheduleEarlyText, medication.getName(), dateFormatter.formatDateTime(administrationTime));
                    } else {
                        line1 = context.getString(ResourceIds.offScheduleLateText, medication.getName(), dateFormatter.formatDateTime(administrationTime));
                    }
                }
            }
        }
        // When both lines are empty, message stays null and getTitle returns null.
        if (!line1.isEmpty() || !line2.isEmpty()) {
            this.message = String.format("%1$s\n\n%2$s", line1, line2);
        }
    }

    @Override
    protected String getTitle() {
        return message;
    }

    @Override
    protected List<CategoryValue> getActionValues() {
        return session.setupActionsList(getAdmin(), null, false, true);
    }

    @Override
    protected Action getDefaultAction() {
        return getAdmin().getAction();
    }

    @Override
    protected boolean hasActions() {
        // Uses the same gate that sends initialize down the actions branch: both flags plus the
        // base check.
        return isUnvalidatedAdmin && getAdmin().isNewAdmin() && super.hasActions();
    }

    @Override
    public boolean hasAdmin(AlertResult result) {
        // Restricted early or late alerts never yield an admin, whatever the base result is.
        return super.hasAdmin(result) && dismissible;
    }
    
    @Override
	protected String getCommentText() {
		// The context must be a HaikuActivity or the casts throw. The time shown is always the
		// admin's administered instant, even when initialize was given a replacement time.
		return context.getString(ResourceIds.offScheduleCommentText, ((HaikuApplication) ((HaikuActivity)context).getApplication()).getLocaleSettings().formatDateTime(getAdmin().getInstantAdministered()));
	}

	@Override
	protected String getOverrideText() {
		return context.getString(ResourceIds.offScheduleOverrideText, ((HaikuApplication) ((HaikuActivity)context).getApplication()).getLocaleSettings().formatDateTime(getAdmin().getInstantAdministered()));
	}

    protected boolean isEarlyAdministration(Admin admin, Date administrationTime) {
        // True when the admin is given more than the limit before schedule: with scheduled 10:00
        // and a 1800 s limit, 09:20 is 40 min early and counts. Exactly 30 min early does not
        // count, because the test is strict.
        return admin.getInstantScheduled().getTime() - administrationTime.getTime() >
                admin.getMedication().offScheduleLimitSecondsValue() * 1000;
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    protected boolean isLateAdministration(Admin admin, Date administrationTime) {
        // Mirror of the early test: with scheduled 10:00 and a 1800 s limit, a dose given at 10:45
        // is 45 min late and counts.
        return administrationTime.getTime() - admin.getInstantScheduled().getTime() >
                admin.getMedication().offScheduleLimitSecondsValue() * 1000;
    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.offScheduleMessage);
    }

    @Override
    protected void addButtons() {
        // Every layout pairs a Cancel button with the chosen action, except the default, which
        // offers only GoBack, also mapped to Cancel.
        if (buttonType == AlertButtonType.Prepare) { //Prepare
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
            addButton(AlertButtonType.Prepare, AlertResult.Prepare);
        } else if (buttonType == AlertButtonType.BackDocument) { //Back Document
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
            addButton(AlertButtonType.BackDocument, AlertResult.BackDocument);
        } else if (buttonType == AlertButtonType.Accept) { //Accept
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
            addButton(AlertButtonType.Accept, AlertResult.Override);
        } else {
            addButton(AlertButtonType.GoBack, AlertResult.Cancel);
        }
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.OffSchedule;
    }
}
