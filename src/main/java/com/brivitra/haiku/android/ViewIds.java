/*
 * The shared view ids of the UI infrastructure (layouts, containers, the session job).
 */
package com.brivitra.haiku.android;

/**
 * Each constant copies an id from a generated R class, so shared layouts and the code that looks
 * views up name them through one class; every id comes from the app's R except the two SearchView
 * ids, which come from AppCompat.
 */
public final class ViewIds {
    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private ViewIds() {
    }

    /**
     * Although it comes from the same R.id pool as the rest, this id names the session timeout
     * job, not a view.
     */
    public static final int SESSION_TIMEOUT_JOB = R.id.SESSION_TIMEOUT_JOB;
    /**
     * Each field has the same name as its R field, which comes from an @+id declaration in some
     * layout; renaming that id in the layout breaks the matching line here at compile time.
     */
    public static final int cancel_button = R.id.cancel_button;
    public static final int clearButton = R.id.clearButton;
    public static final int content = R.id.content;
    public static final int contentLayout = R.id.contentLayout;
    public static final int description_edit_text = R.id.description_edit_text;
    public static final int description_required_icon = R.id.description_required_icon;
    public static final int details_footer = R.id.details_footer;
    public static final int doc_type_button = R.id.doc_type_button;
    public static final int doc_type_description = R.id.doc_type_description;
    public static final int doc_type_header = R.id.doc_type_header;
    public static final int doc_type_placeholder_icon = R.id.doc_type_placeholder_icon;
    public static final int doc_type_progress = R.id.doc_type_progress;
    public static final int doc_type_radio_button = R.id.doc_type_radio_button;
    public static final int doc_type_row = R.id.doc_type_row;
    public static final int doc_type_title = R.id.doc_type_title;
    /**
     * emptyResultsText and empty_view are separate ids, so a layout must declare the one its
     * screen's code looks up.
     */
    public static final int emptyResultsText = R.id.emptyResultsText;
    public static final int empty_view = R.id.empty_view;
    public static final int fragment_container = R.id.fragment_container;
    public static final int haiku_action_bar_delete = R.id.haiku_action_bar_delete;
    public static final int header_view = R.id.header_view;
    public static final int hintText = R.id.hintText;
    public static final int infoPanel = R.id.infoPanel;
    public static final int info_message = R.id.info_message;
    public static final int info_ok_button = R.id.info_ok_button;
    /**
     * list and main_list are distinct ids; a lookup with one will not find a view declared with
     * the other.
     */
    public static final int list = R.id.list;
    public static final int listDescription = R.id.listDescription;
    public static final int listItemText = R.id.listItemText;
    public static final int main_list = R.id.main_list;
    public static final int notificationBodyContainer = R.id.notificationBodyContainer;
    public static final int notificationHeaderContainer = R.id.notificationHeaderContainer;
    public static final int patientDetails = R.id.patientDetails;
    public static final int patientName = R.id.patientName;
    public static final int pinAcceptButton = R.id.pinAcceptButton;
    public static final int pinCancelButton = R.id.pinCancelButton;
    public static final int pinContinueButton = R.id.pinContinueButton;
    /**
     * This pinInstruction is a view id; it has the same name as the animation id in
     * AnimationResources, but the two are different resource types.
     */
    public static final int pinInstruction = R.id.pinInstruction;
    public static final int pinInstructionAnimation = R.id.pinInstructionAnimation;
    public static final int pinInstructionContainer = R.id.pinInstructionContainer;
    public static final int pinPad = R.id.pinPad;
    public static final int pinPadContainer = R.id.pinPadContainer;
    public static final int pinSubtitle = R.id.pinSubtitle;
    public static final int pinTitle = R.id.pinTitle;
    public static final int pinValue = R.id.pinValue;
    public static final int previewImage = R.id.previewImage;
    public static final int preview_activity_toolbar = R.id.preview_activity_toolbar;
    public static final int preview_details_description = R.id.preview_details_description;
    public static final int preview_details_title = R.id.preview_details_title;
    public static final int preview_entry_image = R.id.preview_entry_image;
    public static final int preview_pager = R.id.preview_pager;
    public static final int progressBarId = R.id.progressBarId;
    public static final int recyclerViewId = R.id.recyclerViewId;
    public static final int retake_button = R.id.retake_button;
    public static final int saveAsSourceAButton = R.id.saveAsSourceAButton;
    public static final int saveAsSourceBButton = R.id.saveAsSourceBButton;
    public static final int save_and_close_button = R.id.save_and_close_button;
    public static final int save_button = R.id.save_button;
    public static final int saving_caption = R.id.saving_caption;
    public static final int saving_progress = R.id.saving_progress;
    public static final int saving_text = R.id.saving_text;
    public static final int searchEditText = R.id.searchEditText;
    /**
     * This id and searchPlateId come from AppCompat's R: they name the text field and the plate
     * inside an AppCompat SearchView, so code can reach parts of a SearchView whose layout the
     * library inflates itself.
     */
    public static final int searchEditTextId = androidx.appcompat.R.id.search_src_text;
    public static final int searchInputLayout = R.id.searchInputLayout;
    public static final int searchPlateId = androidx.appcompat.R.id.search_plate;
    public static final int searchProgressBar = R.id.searchProgressBar;
    public static final int searchResultsList = R.id.searchResultsList;
    /**
     * searchViewId is the app's own id for the SearchView, unlike the two library ids for its
     * inner views.
     */
    public static final int searchViewId = R.id.searchViewId;
    public static final int title = R.id.title;
    public static final int titleView = R.id.titleView;
    public static final int toggle_patient_banner = R.id.toggle_patient_banner;
    public static final int transitionContainer = R.id.transitionContainer;
}
