/*
 * Builds the localized display strings for one medication administration record: an
 * action-and-time line, an action label, a comma-joined detail line, and discontinuation messages
 * and labels. Every method reads the same Admin and the DateFormatter taken from the application's
 * locale settings in the constructor, so all dates and measurables share one locale format.
 * describeAdministration and describeDetails both build on describeAction, so any change to how
 * the action name or due action is rendered shows up in all three outputs.
 */
package com.brivitra.clinical.components.mar;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ClientSource;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.TextHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Describes an admin MAR record.
 */
public class AdminDescriber {

    /**
     * The record every method describes; it is never reassigned, so one describer shows one
     * administration for its whole lifetime.
     */
    private final Admin admin;
    private final DateFormatter formatter;
    private final HaikuActivity activity;

    /**
     * Create a new describer that helps describe an administration on the MAR.
     * @param admin admin
     */
    public AdminDescriber(Admin admin, HaikuActivity activity) {
        this.admin = admin;
        // The cast assumes the activity's application is a HaikuApplication; any other application
        // type throws ClassCastException here, so construction fails rather than a later
        // formatting call.
        formatter = ((HaikuApplication) activity.getApplication()).getLocaleSettings();
        this.activity = activity;
    }

    /**
     * Creates and returns the display text for the administration.
     */
    public String getAdministeredText() {
        // Uses the record's administered instant; a null instant yields the action text alone, as
        // describeAdministration shows.
        return describeAdministration(admin.getInstantAdministered());
    }

    /**
     * Creates and returns the display text for the administration.
     */
    public String describeAdministration(Date timestamp) {
        // Always the full action title, never the abbreviation, and any differing due action is
        // appended by its title.
        String actionText = describeAction(false, false);
        String dateText = timestamp != null ? formatter.formatDate(timestamp) : "";

        // With both parts present they are joined by the locale separator, e.g. action "Given" and
        // a separator of "," give "Given, <date>"; if either part is empty the other is returned
        // alone, and with neither the result is an empty string.
        if (!actionText.isEmpty() && !dateText.isEmpty()) {
            // Only records whose client source is ExternalDenmark get the external-source label
            // prefixed, as "<label>: <action><sep> <date>"; the prefix is dropped whenever either
            // the action or the date is missing.
            if (admin.getClientSource() == ClientSource.ExternalDenmark) {
                return String.format("%s: %s%s %s", activity.getString(ComponentStrings.externalSourceLabel),
                        actionText, formatter.getSeparator(), dateText);

            } else {
                return String.format("%s%s %s", actionText, formatter.getSeparator(), dateText);
            }
        } else if (!dateText.isEmpty()) {
            return dateText;
        } else if (!actionText.isEmpty()) {
            return actionText;
        } else {
            return "";
        }
    }

    /**
     * Creates and returns the display text describing the action.
     *
     * @param showAbbreviations
     */
    public String describeAction(boolean showAbbreviations, boolean showFullDueAction) {
        String description = "";
        Action action = admin.getAction();

        // With no action the result is empty even if the record is pending or has a due action, so
        // callers never see a bare due-action suffix.
        if (action == null) {
            return description;
        }

        if (showAbbreviations) {
            description = admin.getAction().getAbbreviation();
        } else {
            description = admin.getAction().getTitle();
        }

        // Abbreviation or title may be null; normalizing to empty keeps the later format calls
        // from printing "null".
        if (description == null) {
            description = "";
        }

        // A pending record replaces the title or abbreviation with the pending action name
        // resolved against the server info, so showAbbreviations has no effect on its name.
        if (admin.isPending()) {
            description = admin.getPendingActionName(activity.getEpicConnection().getServerInfo());
        }

        // The due action is appended only when the record is due or pending and its current action
        // differs from the due one, e.g. "Held (Given)"; showFullDueAction picks the due action's
        // abbreviation when true and its title when false.
        if (admin.getDueAction() != null &&
                (admin.isDue() || admin.isPending()) &&
                !admin.getAction().equals(admin.getDueAction())) {

            return String.format("%s (%s)", description, showFullDueAction ? admin.getDueAction().getAbbreviation() : admin.getDueAction().getTitle());
        }

        return description;
    }

    /**
     * The admin described by this describer
     */
    public Admin getAdmin() {
        return admin;
    }

    /**
     * Creates an explanation for the user explaining that a medication has been discontinued.
     */
    public String getDiscontinueMessage(Context context) {
        String discontinued = "";
        // The split-bag flag decides whether a formatted discontinue date is put ahead of the base
        // message; the two outer branches differ only in which string resources they use for a
        // modify-discontinued versus a plain discontinued medication.
        boolean isSplitBag = admin.useSplitBagDiscontinueMessage();
        if (admin.getMedication().isWasModifyDiscontinued()) {
            String messageBase = context.getString(ComponentStrings.modifyDiscontinuedMessage);
            if (isSplitBag) {
                // The discontinue date is formatted with the shared locale formatter and inserted
                // into the with-date resource; the result is that text, a blank line, then the
                // base message, or the base message alone if the formatted text comes out empty.
                Date discontinueDate = admin.getMedication().getDiscontinueDate();
                String nextAvailableDate = formatter.formatDate(discontinueDate);
                discontinued = String.format(context.getString(ComponentStrings.modifyDiscontinuedWithDate), nextAvailableDate);
                return !discontinued.isEmpty() ? String.format("%s\n\n%s", discontinued, messageBase) : messageBase;
            }
            else {
                return messageBase;
            }
        } else {
            String messageBase = context.getString(ComponentStrings.discontinuedMessage);
            if (isSplitBag){
                Date discontinueDate = admin.getMedication().getDiscontinueDate();
                String nextAvailableDate = formatter.formatDate(discontinueDate);
                discontinued = String.format(context.getString(ComponentStrings.discontinuedWithDate), nextAvailableDate);
                return !discontinued.isEmpty() ? String.format("%s\n\n%s", discontinued, messageBase) : messageBase;
            }
            else {
                return messageBase;
            }
        }
    }

    /**
     * Creates a label explaining that a medication has been discontinued.
     */
    public String getDiscontinueLabel(Context context) {
        // Same four-way choice as getDiscontinueMessage, modify-discontinued versus discontinued
        // crossed with split bag or not, but it returns a short label with no date.
        boolean isSplitBag = admin.useSplitBagDiscontinueMessage();
        if (admin.getMedication().isWasModifyDiscontinued()) {
            return isSplitBag ? context.getString(ComponentStrings.modifyDiscontinuedSplitLabel)
                    : context.getString(ComponentStrings.modifyDiscontinuedLabel);
        } else {
            return isSplitBag ? context.getString(ComponentStrings.discontinuedSplitLabel)
                    : context.getString(ComponentStrings.discontinuedLabel);
        }
    }

    /**
     * Builds a comma-separated detail line; returns empty when the record has no action, and
     * otherwise starts from the action name plus any reason title in parentheses.
     */
    public String describeDetails(String nextAdminBagDescription) {
        ArrayList<String> details = new ArrayList<>();

        Action action = admin.getAction();
        if (action == null) {
            return "";
        }

        // For a pending record the due action, not the recorded one, decides whether the
        // given-only details below appear; if the due action is null the name and those details
        // are skipped and only the bag description can remain.
        if (admin.isPending()) {
            action = admin.getDueAction();
        }

        if (action != null) {
            String actionName = describeAction(false, true);
            if (admin.getReason() != null) {
                actionName = actionName.concat(String.format(" (%s)", admin.getReason().getTitle()));
            }
            details.add(actionName);
        }

        // Dose, rate, duration, route and site are listed only when the chosen action counts as
        // given; each amount needs both a non-empty amount and a unit to be shown.
        if (action != null && action.isGiven()) {
            MeasurableLocalizer measurableLocalizer = new MeasurableLocalizer(formatter);
            // Patient-controlled analgesia medications omit dose and rate but still show duration.
            if (!admin.getMedication().getIsPatientControlledAnalgesia()) {
                if (!TextUtils.isEmpty(admin.getDoseAmount()) && admin.getDoseUnit() != null) {
                    details.add(measurableLocalizer.getLocalization(admin.getDose()));
                }
                if (!TextUtils.isEmpty(admin.getRateAmount()) && admin.getRateUnit() != null) {
                    details.add(measurableLocalizer.getLocalization(admin.getRate()));
                }
            }
            if (!TextUtils.isEmpty(admin.getDurationAmount()) && admin.getDurationUnit() != null) {
                details.add(measurableLocalizer.getLocalization(admin.getDuration()));
            }
            // The route is shown only when it has a value that differs from the medication's own
            // route ID, so the medication's default route is not repeated.
            if (admin.getRoute() != null
                    && !TextUtils.isEmpty(admin.getRoute().getValue())
                    && !admin.getRoute().getValue().equals(admin.getMedication().getRouteID())) {

                details.add(admin.getRoute().getTitle());
            }
            if (admin.getSite() != null) {
                details.add(admin.getSite().getTitle());
            }
        }

        // The caller's next-bag description is added only for pending records, always as the last
        // item.
        if (admin.isPending() && !TextUtils.isEmpty(nextAdminBagDescription)) {
            details.add(nextAdminBagDescription);
        }

        // Example: a given record with reason "Patient request", a dose localized as "5 mg" and a
        // site titled "Left arm" gives "Given (Patient request), 5 mg, Left arm".
        return TextHelper.join(", ", details);
    }
}
