/*
 * The advisory screens' strings, by resource id.
 */
package app.bpa;

import com.brivitra.rover.R;

/**
 * Holds the advisory screens' string ids, all resolved through R.string; the field names do not
 * always match their resource names, so check the right-hand side before reusing one.
 */
public final class BpaStrings {
    /**
     * Private so the holder is never instantiated.
     */
    private BpaStrings() {
    }

    /**
     * The first five fields drop the bpa_loading_error_ prefix of their resources, so this title,
     * message and the two button texts belong to the loading error prompt, not to errorTitle and
     * dismissButton further down.
     */
    public static final int title = R.string.bpa_loading_error_title;
    public static final int okButtonText = R.string.bpa_loading_error_ok;
    public static final int continueMessage = R.string.bpa_loading_error_continue_message;
    public static final int continueButtonText = R.string.bpa_loading_error_continue;
    public static final int message = R.string.bpa_loading_error_message;
    public static final int acknowledgement_reason_title = R.string.acknowledgement_reason_title;
    /**
     * The seven action_description strings cover every non-empty mix of icon, detail and
     * disclaimer, named in that order; for example, icon plus disclaimer without detail is
     * action_description_icon_disclaimer.
     */
    public static final int action_description_detail = R.string.action_description_detail;
    public static final int action_description_detail_disclaimer = R.string.action_description_detail_disclaimer;
    public static final int action_description_disclaimer = R.string.action_description_disclaimer;
    public static final int action_description_icon = R.string.action_description_icon;
    public static final int action_description_icon_detail = R.string.action_description_icon_detail;
    public static final int action_description_icon_detail_disclaimer = R.string.action_description_icon_detail_disclaimer;
    public static final int action_description_icon_disclaimer = R.string.action_description_icon_disclaimer;
    /**
     * There are six negative_action and twelve positive_action strings. Asynchronous, default,
     * extension, message and questionnaire have both a negative and a positive label, while the
     * other suffixes appear on one side only.
     */
    public static final int negative_action_alternate = R.string.negative_action_alternate;
    public static final int negative_action_asynchronous = R.string.negative_action_asynchronous;
    public static final int negative_action_default = R.string.negative_action_default;
    public static final int negative_action_extension = R.string.negative_action_extension;
    public static final int negative_action_message = R.string.negative_action_message;
    public static final int negative_action_questionnaire = R.string.negative_action_questionnaire;
    public static final int positive_action_add_diagnosis = R.string.positive_action_add_diagnosis;
    public static final int positive_action_add_hm_modifier = R.string.positive_action_add_hm_modifier;
    public static final int positive_action_add_problem = R.string.positive_action_add_problem;
    public static final int positive_action_asynchronous = R.string.positive_action_asynchronous;
    /**
     * care_plan_one and care_plan_other are two plain R.string ids, not one R.plurals entry.
     */
    public static final int positive_action_care_plan_one = R.string.positive_action_care_plan_one;
    public static final int positive_action_care_plan_other = R.string.positive_action_care_plan_other;
    public static final int positive_action_chart_review = R.string.positive_action_chart_review;
    public static final int positive_action_default = R.string.positive_action_default;
    public static final int positive_action_extension = R.string.positive_action_extension;
    public static final int positive_action_message = R.string.positive_action_message;
    public static final int positive_action_questionnaire = R.string.positive_action_questionnaire;
    public static final int positive_action_remove_hm_modifier = R.string.positive_action_remove_hm_modifier;
    public static final int remove_order_icon_name = R.string.remove_order_icon_name;
    public static final int remove_order_workflow_disclaimer = R.string.remove_order_workflow_disclaimer;
    public static final int unable_to_take_action_reason = R.string.unable_to_take_action_reason;
    /**
     * titleFormat, headerFormat and text_followup_label_format carry format in their resource
     * names; their placeholders are defined in the string resources, not here.
     */
    public static final int titleFormat = R.string.bpa_title_format;
    public static final int webLinkTitle = R.string.bpa_web_link_title;
    public static final int scrollToBottomMessage = R.string.bpa_scroll_to_bottom_message;
    public static final int acceptRequiredMessage = R.string.bpa_accept_required_message;
    public static final int scrollBeforeDismissMessage = R.string.bpa_scroll_before_dismiss_message;
    public static final int cancel = R.string.bpa_cancel;
    /**
     * CANCEL is assigned from cancel, so both hold bpa_cancel and are the same value; DISMISS does
     * the same for dismiss.
     */
    public static final int CANCEL = cancel;
    public static final int dismiss = R.string.bpa_dismiss;
    public static final int DISMISS = dismiss;
    public static final int errorTitle = R.string.bpa_error_title;
    public static final int dismissButton = R.string.bpa_error_dismiss;
    public static final int DEEP_LINK_TOAST = R.string.bpa_deep_link_toast;
    public static final int headerFormat = R.string.bpa_header_format;
    /**
     * The four followup_section strings name the manual, manual_remove, automatic and ineligible
     * sections.
     */
    public static final int followup_section_manual = R.string.followup_section_manual;
    public static final int followup_section_manual_remove = R.string.followup_section_manual_remove;
    public static final int followup_section_automatic = R.string.followup_section_automatic;
    public static final int followup_section_ineligible = R.string.followup_section_ineligible;
    public static final int text_followup_label_format = R.string.text_followup_label_format;
    public static final int text_followup_done = R.string.text_followup_done;
}
