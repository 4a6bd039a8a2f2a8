/*
 * Layout resource ids of the in-basket screens.
 */
package com.brivitra.inbasket;

/**
 * Each constant holds the id of an ib_-prefixed layout in this package's R. Some field names
 * differ from the resource they point at, so check the right-hand side before reusing one.
 */
public final class InBasketLayouts {
    public static final int compose_search = R.layout.ib_compose_search;
    public static final int fragment_compose_message = R.layout.ib_fragment_compose_message;
    public static final int attachment_viewer = R.layout.ib_attachment_viewer;
    public static final int picker_list_item = R.layout.ib_picker_list_item;
    /**
     * This points at ib_message_detail_report, not at a layout named after the field.
     */
    public static final int fragmentMessageDetail = R.layout.ib_message_detail_report;
    /**
     * This points at ib_message_details.
     */
    public static final int layoutMessageDetailsLayout = R.layout.ib_message_details;

    public static final int REFERRAL = R.layout.ib_referral;

    public static final int PATIENT_REMINDER = R.layout.ib_patient_reminder;

    public static final int patient_escalation_list_item = R.layout.ib_patient_escalation_list_item;

    public static final int cosign_list_item = R.layout.ib_cosign_list_item;

    public static final int pt_med_advice_list_item = R.layout.ib_pt_med_advice_list_item;

    public static final int staff_message_list_item = R.layout.ib_staff_message_list_item;

    public static final int patient_calls_list_item = R.layout.ib_patient_calls_list_item;

    /**
     * The resource name has no underscores: ib_offlinedocchecklistitem.
     */
    public static final int offlineDocCheckListItem = R.layout.ib_offlinedocchecklistitem;

    public static final int staff_message_detail = R.layout.ib_staff_message_detail;

    public static final int MED_ADVICE = R.layout.ib_med_advice;

    public static final int patient_call_message_fragment = R.layout.ib_patient_call_message_fragment;

    public static final int cosign_detail = R.layout.ib_cosign_detail;

    public static final int results_summary_fragment = R.layout.ib_results_summary_fragment;

    public static final int offlineDocCheckWebReport = R.layout.ib_offline_doc_check_web_report;

    public static final int results_report_fragment = R.layout.ib_results_report_fragment;

    public static final int cosign_detail_header = R.layout.ib_cosign_detail_header;

    public static final int deficiency_order_item = R.layout.ib_deficiency_order_item;

    /**
     * This is the same layout, ib_report_message_list_item, that CCChartsMessageListAdapter
     * inflates for each of its rows. Changing that layout changes both uses.
     */
    public static final int RX_REQUEST_LIST_ITEM = R.layout.ib_report_message_list_item;

    /**
     * The private constructor means the class holds only these constants and cannot be
     * instantiated.
     */
    private InBasketLayouts() {
    }
}
