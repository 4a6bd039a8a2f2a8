/*
 * The order screens' strings, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

/**
 * Holds R.string ids, not text, so the order screens name each string through one class. A value
 * must be resolved with getString or passed where a resource id is expected: SignDxAssocFragment
 * passes continue_action to Menu.add, and OrdersNavigationDetails returns orders_title as its
 * title resource.
 */
public final class OrderStrings {
    /**
     * The private constructor keeps the class from being instantiated, since it holds only
     * constants.
     */
    private OrderStrings() {
    }

    /**
     * accept, cancel, ok and retry point at shared resources without the orders_ prefix. Changing
     * those resources changes them outside the order screens too.
     */
    public static final int accept = R.string.accept;
    public static final int authentication_step = R.string.orders_authentication_step;
    public static final int authentication_title = R.string.orders_authentication_title;
    public static final int best_practice_advisories_step = R.string.orders_best_practice_advisories_step;
    public static final int bpaDeepLinkToast = R.string.orders_bpaDeepLinkToast;
    public static final int cancel = R.string.cancel;
    public static final int dbcLoadError = R.string.orders_dbcLoadError;
    public static final int dbcTitle = R.string.orders_dbcTitle;
    /**
     * deep_link_blocked and deepLinkBlocked are two separate resources, orders_deep_link_blocked
     * and orders_deepLinkBlocked. Check which one a screen uses before editing the text.
     */
    public static final int deep_link_blocked = R.string.orders_deep_link_blocked;
    public static final int deepLinkBlocked = R.string.orders_deepLinkBlocked;
    public static final int diagnosis_association_step = R.string.orders_diagnosis_association_step;
    public static final int diagnosisAssociationTitle = R.string.orders_diagnosisAssociationTitle;
    public static final int diagnosisUnavailable = R.string.orders_diagnosisUnavailable;
    public static final int discardChangesPrompt = R.string.orders_discardChangesPrompt;
    public static final int dx_assoc_nodes_mismatch = R.string.orders_dx_assoc_nodes_mismatch;
    public static final int dx_search_error = R.string.orders_dx_search_error;
    public static final int dx_search_title = R.string.orders_dx_search_title;
    public static final int encounter_header_format = R.string.orders_encounter_header_format;
    public static final int error_label = R.string.orders_error_label;
    public static final int interaction_alerts_step = R.string.orders_interaction_alerts_step;
    public static final int loadError = R.string.orders_loadError;
    public static final int no_pharmacy_selected = R.string.orders_no_pharmacy_selected;
    public static final int noOrderClass = R.string.orders_noOrderClass;
    public static final int ok = R.string.ok;
    public static final int order_validation_step = R.string.orders_order_validation_step;
    public static final int orderClassTitle = R.string.orders_orderClassTitle;
    /**
     * Because the field name already starts with orders_, the resource name carries the prefix
     * twice, as orders_orders_error_message. Search for that name when looking for the text.
     */
    public static final int orders_error_message = R.string.orders_orders_error_message;
    public static final int patient_out_of_date_message = R.string.orders_patient_out_of_date_message;
    public static final int patient_out_of_date_title = R.string.orders_patient_out_of_date_title;
    public static final int pharmacy_address_label = R.string.orders_pharmacy_address_label;
    public static final int pharmacy_association_step = R.string.orders_pharmacy_association_step;
    public static final int pharmacy_phone_label = R.string.orders_pharmacy_phone_label;
    public static final int provider_selection_step = R.string.orders_provider_selection_step;
    public static final int retry = R.string.retry;
    public static final int sign_error_format = R.string.orders_sign_error_format;
    public static final int sign_error_title = R.string.orders_sign_error_title;
    public static final int sign_order_step = R.string.orders_sign_order_step;
    public static final int sign_orders_failed = R.string.orders_sign_orders_failed;
    public static final int sign_orders_title = R.string.orders_sign_orders_title;
    public static final int summary_load_failed = R.string.orders_summary_load_failed;
    public static final int unknown_error = R.string.orders_unknown_error;
    public static final int vitalsCheckAlertsTitle = R.string.orders_vitalsCheckAlertsTitle;
    /**
     * summary_retry is its own orders_ resource, separate from the shared retry above, so the two
     * labels can differ.
     */
    public static final int summary_retry = R.string.orders_summary_retry;
    public static final int order_needs_fix = R.string.orders_order_needs_fix;
    public static final int order_needs_call_in = R.string.orders_order_needs_call_in;
    /**
     * composer_replaces maps to orders_composer_replaces; editing the text in resources needs no
     * change to this field.
     */
    public static final int composer_replaces = R.string.orders_composer_replaces;
    /**
     * AlternativesFragment passes this id to getString with the medication's display name as the
     * format argument. The resource must therefore accept one argument.
     */
    public static final int alternatives_title = R.string.orders_alternatives_title;
    public static final int call_in_title = R.string.orders_call_in_title;
    public static final int order_save_failed = R.string.orders_order_save_failed;
    public static final int orders_signed = R.string.orders_orders_signed;
    public static final int orders_title = R.string.orders_orders_title;
    /**
     * The field cannot be called continue, because that is a reserved word in Java, so it is named
     * continue_action while the resource stays orders_continue.
     */
    public static final int continue_action = R.string.orders_continue;
    public static final int orders_file_failed = R.string.orders_orders_file_failed;
    public static final int order_dx_required = R.string.orders_order_dx_required;
    public static final int order_dx_associate = R.string.orders_order_dx_associate;
    public static final int search_diagnosis = R.string.orders_search_diagnosis;
}
