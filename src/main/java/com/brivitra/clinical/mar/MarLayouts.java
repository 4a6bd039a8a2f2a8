/*
 * The MAR's layouts, by resource id.
 */
package com.brivitra.clinical.mar;

/**
 * Maps the names that MAR screens use to layout ids, each static int read from a field of
 * R.layout. The Java name and its target often differ in case and spelling: camelCase names such
 * as adminFieldRow point at an all-lowercase target (adminfieldrow_mar), and upper-case names such
 * as CART_FRAGMENT point at a lowercase one, so a search by the target's name will miss the
 * constant. All targets but date_picker end in _mar.
 */
public final class MarLayouts {
    /**
     * Private and empty, so the class is never instantiated and is only a holder for these fields.
     */
    private MarLayouts() {
    }

    /**
     * The upper-case constants here and below carry their target's name in capitals, so CART_ICON,
     * for example, reads cart_icon_mar.
     */
    public static final int CART_FRAGMENT = R.layout.cart_fragment_mar;
    public static final int CART_ICON = R.layout.cart_icon_mar;
    public static final int EMPTY_LIST_MESSAGE = R.layout.empty_list_message_mar;
    /**
     * J, a0 and s0 keep the same short stems as their targets: j_mar, a0_mar and s0_mar.
     */
    public static final int J = R.layout.j_mar;
    public static final int a0 = R.layout.a0_mar;
    public static final int action_change_validation = R.layout.action_change_validation_mar;
    /**
     * adminFieldRow is the first of several camelCase names whose target drops the capitals, here
     * adminfieldrow_mar. categoryAdminRow, chipLayout and the verification rows follow the same
     * rule.
     */
    public static final int adminFieldRow = R.layout.adminfieldrow_mar;
    public static final int admin_detail_category = R.layout.admin_detail_category_mar;
    public static final int admin_detail_comment = R.layout.admin_detail_comment_mar;
    public static final int admin_detail_date_time = R.layout.admin_detail_date_time_mar;
    public static final int admin_detail_document = R.layout.admin_detail_document_mar;
    public static final int admin_detail_measurable = R.layout.admin_detail_measurable_mar;
    public static final int admin_detail_readonly = R.layout.admin_detail_readonly_mar;
    public static final int admin_details_fragment = R.layout.admin_details_fragment_mar;
    public static final int admin_instructions_fragment = R.layout.admin_instructions_fragment_mar;
    public static final int admin_list_item = R.layout.admin_list_item_mar;
    public static final int admin_time_item = R.layout.admin_time_item_mar;
    public static final int administration_tab_item = R.layout.administration_tab_item_mar;
    public static final int administration_tabs_fragment = R.layout.administration_tabs_fragment_mar;
    public static final int blood_release_header = R.layout.blood_release_header_mar;
    public static final int categoryAdminRow = R.layout.categoryadminrow_mar;
    public static final int chipLayout = R.layout.chiplayout_mar;
    public static final int choiceInputView = R.layout.choiceinputview_mar;
    public static final int data_entry_category = R.layout.data_entry_category_mar;
    public static final int data_entry_comment_input = R.layout.data_entry_comment_input_mar;
    public static final int data_entry_date = R.layout.data_entry_date_mar;
    public static final int data_entry_numeric = R.layout.data_entry_numeric_mar;
    public static final int data_entry_row = R.layout.data_entry_row_mar;
    /**
     * This is the only target in this class with no _mar suffix, so keep it spelled exactly as
     * R.layout names it.
     */
    public static final int date_picker = R.layout.date_picker;
    /**
     * deviceFragment breaks the camelCase rule above: its target is split by an underscore,
     * device_fragment_mar, not devicefragment_mar.
     */
    public static final int deviceFragment = R.layout.device_fragment_mar;
    public static final int discrepancy_row = R.layout.discrepancy_row_mar;
    public static final int dual_signoff_fragment = R.layout.dual_signoff_fragment_mar;
    /**
     * Three similar names point at three different ids: emptyMessage at emptymessage_mar,
     * empty_list_view on the next line, and EMPTY_LIST_MESSAGE above at empty_list_message_mar.
     * Choose by the exact constant, not by what the name suggests.
     */
    public static final int emptyMessage = R.layout.emptymessage_mar;
    public static final int empty_list_view = R.layout.empty_list_view_mar;
    public static final int fragment_immunization_questions = R.layout.fragment_immunization_questions_mar;
    public static final int fragment_infusion_devices = R.layout.fragment_infusion_devices_mar;
    public static final int fragment_multiple_package = R.layout.fragment_multiple_package_mar;
    public static final int fragment_pump_barcode = R.layout.fragment_pump_barcode_mar;
    public static final int immunizationDetails = R.layout.immunizationdetails_mar;
    public static final int immunization_detail_content = R.layout.immunization_detail_content_mar;
    public static final int includable_mar_date_view = R.layout.includable_mar_date_view_mar;
    public static final int ingredientRow = R.layout.ingredientrow_mar;
    public static final int inline_infusion_checks_alert = R.layout.inline_infusion_checks_alert_mar;
    public static final int inline_infusion_checks_alert_row = R.layout.inline_infusion_checks_alert_row_mar;
    public static final int interaction_card_item = R.layout.interaction_card_item_mar;
    public static final int interaction_header_item = R.layout.interaction_header_item_mar;
    public static final int interactions_dialog = R.layout.interactions_dialog_mar;
    public static final int interactions_report = R.layout.interactions_report_mar;
    public static final int labeledField = R.layout.labeledfield_mar;
    public static final int linkedLineFragment = R.layout.linkedlinefragment_mar;
    public static final int list_item_single_choice = R.layout.list_item_single_choice_mar;
    public static final int lockable_text_value_view = R.layout.lockable_text_value_view_mar;
    public static final int measurableReferenceItem = R.layout.measurablereferenceitem_mar;
    public static final int measurable_dialog = R.layout.measurable_dialog_mar;
    public static final int med_home_fragment = R.layout.med_home_fragment_mar;
    public static final int med_list_empty_item = R.layout.med_list_empty_item_mar;
    public static final int med_list_item = R.layout.med_list_item_mar;
    public static final int med_list_section_header = R.layout.med_list_section_header_mar;
    public static final int medicationListItem = R.layout.medicationlistitem_mar;
    /**
     * miniFlowsheetsFragment reads miniflowsheetsfragment_mar, with no underscores, unlike
     * deviceFragment.
     */
    public static final int miniFlowsheetsFragment = R.layout.miniflowsheetsfragment_mar;
    public static final int mixtureComponentFragment = R.layout.mixturecomponentfragment_mar;
    public static final int orderDetails = R.layout.orderdetails_mar;
    public static final int page_host_footer = R.layout.page_host_footer_mar;
    public static final int pendingAdminsDialog = R.layout.pendingadminsdialog_mar;
    public static final int pick_list_dialog = R.layout.pick_list_dialog_mar;
    public static final int preSaveValidations = R.layout.presavevalidations_mar;
    /**
     * pumpVerificationFragment likewise reads pumpverificationfragment_mar, while
     * pump_parameters_fragment and pump_programming_fragment below keep their underscores.
     */
    public static final int pumpVerificationFragment = R.layout.pumpverificationfragment_mar;
    public static final int pump_parameters_fragment = R.layout.pump_parameters_fragment_mar;
    public static final int pump_programming_fragment = R.layout.pump_programming_fragment_mar;
    public static final int question_list_item = R.layout.question_list_item_mar;
    public static final int question_status_toast = R.layout.question_status_toast_mar;
    public static final int quick_doc_category_item = R.layout.quick_doc_category_item_mar;
    public static final int quick_doc_record_item = R.layout.quick_doc_record_item_mar;
    /**
     * The blood-release layouts use three spellings. blood_release_header is above.
     * releaseBloodHeaderLayout and releaseBloodRowLayout here are lowercased with _mar, and
     * release_blood_dialog is below. Each one is a separate id.
     */
    public static final int releaseBloodHeaderLayout = R.layout.releasebloodheaderlayout_mar;
    public static final int releaseBloodRowLayout = R.layout.releasebloodrowlayout_mar;
    public static final int release_blood_dialog = R.layout.release_blood_dialog_mar;
    public static final int rx_message_fragment = R.layout.rx_message_fragment_mar;
    public static final int s0 = R.layout.s0_mar;
    public static final int sectionDivider = R.layout.sectiondivider_mar;
    public static final int select_due_time_dialog = R.layout.select_due_time_dialog_mar;
    public static final int tableDivider = R.layout.tabledivider_mar;
    public static final int textAdminRow = R.layout.textadminrow_mar;
    /**
     * The three verification row constants close the class and follow the camelCase-to-lowercase
     * rule, so verificationSelectionButtonRow reads verificationselectionbuttonrow_mar.
     */
    public static final int verificationEditableRow = R.layout.verificationeditablerow_mar;
    public static final int verificationReadOnlyRow = R.layout.verificationreadonlyrow_mar;
    public static final int verificationSelectionButtonRow = R.layout.verificationselectionbuttonrow_mar;
}
