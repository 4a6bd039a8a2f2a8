/*
 * The fields of a medication administration that the user documents or an alert asks for: the
 * action, time, dose, rate and duration, the six PCA dosing parameters, route, site, reasons,
 * comment, the user documented for, and the IDs and lines an alert or a linked line asks for.
 * Declared in the order the admin details show them.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.rover.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum AdminFieldType {
    Action(R.string.admin_field_action),
    DateTime(R.string.admin_field_date_time),
    Dose(R.string.admin_field_dose),
    Rate(R.string.admin_field_rate),
    Duration(R.string.admin_field_duration),
    LoadingDose(R.string.admin_field_loading_dose),
    BolusDose(R.string.admin_field_bolus_dose),
    DosesPerHour(R.string.admin_field_doses_per_hour),
    DoseLimitInHours(R.string.admin_field_dose_limit_in_hours),
    BasalRate(R.string.admin_field_basal_rate),
    Lockout(R.string.admin_field_lockout),
    Route(R.string.admin_field_route),
    Site(R.string.admin_field_site),
    Reason(R.string.admin_field_reason),
    OffScheduleReason(R.string.admin_field_off_schedule_reason),
    Comment(R.string.admin_field_comment),
    DocumentForAnother(R.string.admin_field_document_for_another),
    PatientID(R.string.admin_field_patient_id),
    PumpID(R.string.admin_field_pump_id),
    LinkedLine(R.string.admin_field_linked_line),
    Port(R.string.admin_field_port);

    private static final List<AdminFieldType> PCA_TYPES = Collections.unmodifiableList(Arrays.asList(
            LoadingDose, BolusDose, DosesPerHour, DoseLimitInHours, BasalRate, Lockout));

    private final int titleId;

    AdminFieldType(int titleId) {
        this.titleId = titleId;
    }

    /**
     * @return the field's number: its place in declaration order, from 0 (DoseLimitInHours is 8).
     */
    public Integer getValue() {
        return ordinal();
    }

    /**
     * @return the string resource of the field's title.
     */
    public static int fieldTitleForFieldType(AdminFieldType type) {
        return type.titleId;
    }

    /**
     * @return whether the type is one of the PCA dosing parameters; false for null.
     */
    public static boolean isPCAType(AdminFieldType type) {
        return PCA_TYPES.contains(type);
    }

    public static List<AdminFieldType> getPCATypes() {
        return PCA_TYPES;
    }

    /**
     * @return the field of a PCA dosing parameter (same name), or null for null.
     */
    public static AdminFieldType getAdminFieldType(DosingParameterType type) {
        return type == null ? null : valueOf(type.name());
    }

    public static List<AdminFieldType> getDoseRateDurationTypes() {
        return Arrays.asList(Dose, Rate, Duration);
    }

    /**
     * @return the fields of a medication's link to a line: the line, its port and the comment.
     */
    public static List<AdminFieldType> getLDATypes() {
        return Arrays.asList(LinkedLine, Port, Comment);
    }

    /**
     * @return the fields the admin details screen offers, in display order (from Action to
     *         DocumentForAnother; the alert-only and line fields are left out).
     */
    public static List<AdminFieldType> getSortedAdminDetailsTypes() {
        return new ArrayList<>(Arrays.asList(values()).subList(Action.ordinal(), DocumentForAnother.ordinal() + 1));
    }

    /**
     * @return what a record search for the field looks for: users for DocumentForAnother, null
     *         for a field that is no record.
     */
    public static ProblemRequest getSearchContextForFieldType(AdminFieldType type) {
        return type == DocumentForAnother ? ProblemRequest.MarUserSelection : null;
    }
}
