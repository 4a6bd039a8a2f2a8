/*
 * The layouts of the lab screens (question responses, collection, order inquiry, labels), by
 * resource id.
 */
package app.resource.ids;

import com.brivitra.rover.R;

/**
 * Layout resource ids for the lab screens, each passed to LayoutInflater.inflate or used as a
 * fragment's or dialog's content view; the int is an id, not a view.
 */
public final class AppLayouts {
    /**
     * Private, so the class only holds static constants and cannot be instantiated from outside.
     */
    private AppLayouts() {
    }

    /**
     * addOnSpecimens has the same name as AppMenus.addOnSpecimens but reads R.layout, not R.menu,
     * so the two are different ids and cannot stand in for each other.
     */
    public static final int addOnSpecimens = R.layout.addOnSpecimens;
    /**
     * AlertDialogEditText and LabQuestion keep the capital letters of their R names; every
     * constant here is spelled as its layout.
     */
    public static final int AlertDialogEditText = R.layout.AlertDialogEditText;
    public static final int answerItem = R.layout.answerItem;
    public static final int collection_banners = R.layout.collection_banners;
    public static final int collectionQuestionnaireFragment = R.layout.collectionQuestionnaireFragment;
    public static final int dateTimeResponseView = R.layout.dateTimeResponseView;
    public static final int dialog_custom_title = R.layout.dialog_custom_title;
    public static final int dialog_title_message = R.layout.dialog_title_message;
    public static final int fragment_collection = R.layout.fragment_collection;
    public static final int free_text_response_view = R.layout.free_text_response_view;
    public static final int lab_banner = R.layout.lab_banner;
    public static final int lab_collection_header = R.layout.lab_collection_header;
    public static final int lab_empty_row = R.layout.lab_empty_row;
    public static final int lab_order_info_dialog = R.layout.lab_order_info_dialog;
    public static final int lab_order_row = R.layout.lab_order_row;
    public static final int lab_printer_row = R.layout.lab_printer_row;
    public static final int lab_question_row = R.layout.lab_question_row;
    public static final int lab_specimen_header = R.layout.lab_specimen_header;
    public static final int lab_specimen_row = R.layout.lab_specimen_row;
    public static final int labelListHeader = R.layout.labelListHeader;
    public static final int labelListRow = R.layout.labelListRow;
    public static final int LabQuestion = R.layout.LabQuestion;
    public static final int loadingFooter = R.layout.loadingFooter;
    public static final int multiple_response_dialog = R.layout.multiple_response_dialog;
    public static final int multiple_response_view = R.layout.multiple_response_view;
    public static final int print_label_button = R.layout.print_label_button;
    public static final int print_label_stepper = R.layout.print_label_stepper;
    public static final int print_patient_label_fragment = R.layout.print_patient_label_fragment;
    /**
     * printLabelsFragment and print_patient_label_fragment are separate layouts with separate ids
     * despite their similar names.
     */
    public static final int printLabelsFragment = R.layout.printLabelsFragment;
    public static final int questionTab = R.layout.questionTab;
    public static final int response_list_item = R.layout.response_list_item;
    public static final int responseInput = R.layout.responseInput;
    public static final int specimen_footer_row = R.layout.specimen_footer_row;
    public static final int specimen_row = R.layout.specimen_row;
    /**
     * Adding a layout means adding its file to the layout resources and a constant here naming the
     * same R.layout entry; the constant alone will not compile without the resource.
     */
    public static final int textResponseView = R.layout.textResponseView;
}
