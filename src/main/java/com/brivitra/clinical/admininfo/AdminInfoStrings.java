/*
 * String resource ids of the admin info screens.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

public final class AdminInfoStrings
{
    /**
     * Every field of this first block has exactly the name of its R.string resource, so the text
     * can be found in the string resources under the field's name. The block keeps ASCII order, so
     * camelCase names such as addressToolTip sort before snake_case ones such as address_missing.
     */
    public static final int activityComplete = R.string.activityComplete;
    public static final int activityCompleteDescription = R.string.activityCompleteDescription;
    public static final int activityInProgress = R.string.activityInProgress;
    public static final int activityInProgressDescription = R.string.activityInProgressDescription;
    public static final int activityNotStarted = R.string.activityNotStarted;
    public static final int activityNotStartedDescription = R.string.activityNotStartedDescription;
    public static final int addressToolTip = R.string.addressToolTip;
    public static final int address_missing = R.string.address_missing;
    public static final int all_fields_complete = R.string.all_fields_complete;
    public static final int calculated_mileage_message = R.string.calculated_mileage_message;
    public static final int calculated_mileage_title = R.string.calculated_mileage_title;
    public static final int cancel = R.string.cancel;
    public static final int clear = R.string.clear;
    public static final int comments_limit_format = R.string.comments_limit_format;
    public static final int comments_title = R.string.comments_title;
    public static final int confirm = R.string.confirm;
    public static final int continue_label = R.string.continue_label;
    public static final int different_user_title = R.string.different_user_title;
    public static final int driving_end_label = R.string.driving_end_label;
    public static final int driving_end_time = R.string.driving_end_time;
    public static final int driving_in_progress_message = R.string.driving_in_progress_message;
    public static final int driving_in_progress_title = R.string.driving_in_progress_title;
    public static final int driving_info_message = R.string.driving_info_message;
    public static final int driving_info_title = R.string.driving_info_title;
    public static final int driving_prompt = R.string.driving_prompt;
    public static final int driving_start_label = R.string.driving_start_label;
    public static final int driving_start_time = R.string.driving_start_time;
    public static final int driving_warning_message = R.string.driving_warning_message;
    public static final int driving_warning_prompt = R.string.driving_warning_prompt;
    public static final int driving_warning_title = R.string.driving_warning_title;
    public static final int erroneous_service_message = R.string.erroneous_service_message;
    public static final int erroneous_service_title = R.string.erroneous_service_title;
    /**
     * The hour and minute suffixes come in singular and plural names; which one fits a number is
     * left to the code that uses them.
     */
    public static final int hour_suffix = R.string.hour_suffix;
    public static final int hours_suffix = R.string.hours_suffix;
    public static final int invalid_time = R.string.invalid_time;
    /**
     * The kilometers and miles units sit beside AdminInfoDates.convertForSettings, which turns
     * typed kilometers into the stored miles (1.609344 km to 1 mile) and back.
     */
    public static final int kilometers = R.string.kilometers;
    public static final int load_error = R.string.load_error;
    public static final int location_error_title = R.string.location_error_title;
    public static final int location_permission_message = R.string.location_permission_message;
    public static final int location_permission_prompt = R.string.location_permission_prompt;
    public static final int location_permission_title = R.string.location_permission_title;
    public static final int location_settings_message = R.string.location_settings_message;
    public static final int location_unavailable_message = R.string.location_unavailable_message;
    public static final int location_unavailable_title = R.string.location_unavailable_title;
    public static final int location_waiting_message = R.string.location_waiting_message;
    public static final int location_waiting_title = R.string.location_waiting_title;
    public static final int mileage_not_tracked_format = R.string.mileage_not_tracked_format;
    public static final int mileage_not_tracked_title = R.string.mileage_not_tracked_title;
    public static final int miles = R.string.miles;
    public static final int minute_suffix = R.string.minute_suffix;
    public static final int minutes_suffix = R.string.minutes_suffix;
    public static final int nfc_disabled = R.string.nfc_disabled;
    public static final int nfc_tag_assign = R.string.nfc_tag_assign;
    public static final int nfc_tag_default = R.string.nfc_tag_default;
    public static final int nfc_tags_assigned = R.string.nfc_tags_assigned;
    public static final int no_maps_app = R.string.no_maps_app;
    public static final int no_phone_app = R.string.no_phone_app;
    public static final int no_types_of_service = R.string.no_types_of_service;
    /**
     * nonPatientHeader and visitHeader are separate strings; AdminInfoNavigationDetails.getTitleId
     * returns visitHeader.
     */
    public static final int nonPatientHeader = R.string.nonPatientHeader;
    public static final int offline_message = R.string.offline_message;
    public static final int ok = R.string.ok;
    public static final int override_dialog_confirm = R.string.override_dialog_confirm;
    public static final int override_dialog_skip = R.string.override_dialog_skip;
    public static final int phoneToolTip = R.string.phoneToolTip;
    public static final int phone_number_missing = R.string.phone_number_missing;
    public static final int play_services_message = R.string.play_services_message;
    public static final int pre_post_time = R.string.pre_post_time;
    public static final int proceed = R.string.proceed;
    public static final int required_fields_complete = R.string.required_fields_complete;
    public static final int revert = R.string.revert;
    public static final int save = R.string.save;
    public static final int start_driving_message = R.string.start_driving_message;
    public static final int start_driving_title = R.string.start_driving_title;
    public static final int start_time_required = R.string.start_time_required;
    public static final int tag_scan_read_only = R.string.tag_scan_read_only;
    public static final int time_label = R.string.time_label;
    public static final int time_not_saved_format = R.string.time_not_saved_format;
    public static final int time_range_format = R.string.time_range_format;
    public static final int tracking_driving_title = R.string.tracking_driving_title;
    public static final int tracking_driving_warning = R.string.tracking_driving_warning;
    public static final int tracking_in_progress_title = R.string.tracking_in_progress_title;
    public static final int tracking_mileage_message = R.string.tracking_mileage_message;
    public static final int tracking_mileage_title = R.string.tracking_mileage_title;
    public static final int tracking_stopped_message = R.string.tracking_stopped_message;
    public static final int tracking_stopped_title = R.string.tracking_stopped_title;
    public static final int type_of_service_title = R.string.type_of_service_title;
    /**
     * The visit status names follow the same Complete, InProgress and NotStarted pattern as the
     * activity status names above, each with a Description partner.
     */
    public static final int visitComplete = R.string.visitComplete;
    public static final int visitCompleteDescription = R.string.visitCompleteDescription;
    public static final int visitHeader = R.string.visitHeader;
    public static final int visitInProgress = R.string.visitInProgress;
    public static final int visitInProgressDescription = R.string.visitInProgressDescription;
    public static final int visitNotStarted = R.string.visitNotStarted;
    public static final int visitNotStartedDescription = R.string.visitNotStartedDescription;
    public static final int visit_already_ended = R.string.visit_already_ended;
    public static final int visit_end_label = R.string.visit_end_label;
    public static final int visit_end_time = R.string.visit_end_time;
    public static final int visit_ended = R.string.visit_ended;
    public static final int visit_start_before_end = R.string.visit_start_before_end;
    public static final int visit_start_label = R.string.visit_start_label;
    public static final int visit_start_time = R.string.visit_start_time;
    public static final int visit_started = R.string.visit_started;
    public static final int visit_started_driving_ended = R.string.visit_started_driving_ended;

    // the non-patient admin time page
    public static final int activityTypeTitle = R.string.activity_type_title;
    /**
     * From here on the Java names differ from the resource names, for example
     * noActivityTypesMessage reads R.string.no_activity_types, so a search for the field name
     * alone will not find the resource.
     */
    public static final int noActivityTypesMessage = R.string.no_activity_types;
    public static final int clearVisitTimes = R.string.clear_visit_times;
    public static final int discardChanges = R.string.discard_changes;
    public static final int keepChanges = R.string.keep_changes;
    public static final int overlapWarningTitle = R.string.overlap_warning_title;
    public static final int overlapErrorTitle = R.string.overlap_error_title;
    public static final int pendingAdminTitle = R.string.pending_admin_title;
    public static final int pendingAdminMessageFormat = R.string.pending_admin_message_format;
    public static final int openPendingAdmin = R.string.open_pending_admin;

    /**
     * Private and empty: the class only holds constants and is never instantiated.
     */
    private AdminInfoStrings()
    {
    }
}
