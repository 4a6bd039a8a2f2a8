/*
 * Layout ids of the flowsheets screens.
 */
package com.brivitra.clinical.flowsheets;

import com.brivitra.rover.R;

/**
 * Names R.layout ids of the flowsheets screens, each for inflating a view tree; a layout id never
 * equals an R.id, so it cannot stand in for a view id in findViewById. The names mix upper case,
 * camel case and snake case, and each field name matches the layout name it reads.
 */
public final class LayoutIds2 {
    /**
     * GROUP_HEADER and groupHeader are two separate layouts, since R.layout.GROUP_HEADER and
     * R.layout.groupHeader are different entries; editing one leaves the other unchanged.
     */
    public static final int GROUP_HEADER = R.layout.GROUP_HEADER;
    /**
     * ROW is a layout of its own, apart from entryRow, imageRow, speechRow and the other row
     * layouts below.
     */
    public static final int ROW = R.layout.ROW;
    public static final int avatarListItem = R.layout.avatarListItem;
    public static final int bloodPressureEntry = R.layout.bloodPressureEntry;
    public static final int cascading_dialog = R.layout.cascading_dialog;
    public static final int categoryEntry = R.layout.categoryEntry;
    /**
     * column_date_label and column_time_label are separate layouts, so a style change meant for
     * all column labels has to be made in both.
     */
    public static final int column_date_label = R.layout.column_date_label;
    public static final int column_section = R.layout.column_section;
    public static final int column_time_label = R.layout.column_time_label;
    public static final int confirmLdaPlacementFragment = R.layout.confirmLdaPlacementFragment;
    public static final int customListItem = R.layout.customListItem;
    public static final int dataEntryActionFooter = R.layout.dataEntryActionFooter;
    public static final int dataEntryFragment = R.layout.dataEntryFragment;
    public static final int dataEntryTextField = R.layout.dataEntryTextField;
    public static final int date_picker_entry = R.layout.date_picker_entry;
    public static final int edit_text_entry = R.layout.edit_text_entry;
    public static final int entryRow = R.layout.entryRow;
    public static final int flowsheet_grid_fragment = R.layout.flowsheet_grid_fragment;
    public static final int flowsheet_list_fragment = R.layout.flowsheet_list_fragment;
    public static final int flowsheet_list_item = R.layout.flowsheet_list_item;
    public static final int flowsheetsGateway = R.layout.flowsheetsGateway;
    public static final int flowsheetsSpeechActivity = R.layout.flowsheetsSpeechActivity;
    public static final int fractionEntry = R.layout.fractionEntry;
    public static final int fractionInputs = R.layout.fractionInputs;
    public static final int fragment_row_info = R.layout.fragment_row_info;
    public static final int fragment_simple_list = R.layout.fragment_simple_list;
    public static final int gridLabelCell = R.layout.gridLabelCell;
    /**
     * gridLabelCell, gridValueCell and grid_column are three separate layouts of the grid.
     */
    public static final int gridValueCell = R.layout.gridValueCell;
    public static final int grid_column = R.layout.grid_column;
    public static final int groupHeader = R.layout.groupHeader;
    public static final int groupItemLayout = R.layout.groupItemLayout;
    public static final int imageLoaderView = R.layout.imageLoaderView;
    public static final int imageRow = R.layout.imageRow;
    public static final int itemPickerRow = R.layout.itemPickerRow;
    public static final int layout_flowsheets_picker_item = R.layout.layout_flowsheets_picker_item;
    /**
     * These lda layouts and confirmLdaPlacementFragment are separate from the clarify_lda_location
     * dialog and row in FlowsheetsLayouts, another class of this package.
     */
    public static final int ldaAvatarFragment = R.layout.ldaAvatarFragment;
    public static final int ldaDefinitionRow = R.layout.ldaDefinitionRow;
    public static final int ldaHeaderRow = R.layout.ldaHeaderRow;
    public static final int ldaListItem = R.layout.ldaListItem;
    public static final int ldaSelectionFragment = R.layout.ldaSelectionFragment;
    public static final int minMaxSection = R.layout.minMaxSection;
    public static final int multiSelectListEntry = R.layout.multiSelectListEntry;
    public static final int noteCountRow = R.layout.noteCountRow;
    public static final int numericEntry = R.layout.numericEntry;
    /**
     * pageIndicatorDot and woundImagePageIndicator are two different layouts.
     */
    public static final int pageIndicatorDot = R.layout.pageIndicatorDot;
    public static final int recordedSection = R.layout.recordedSection;
    public static final int rowInfoSection = R.layout.rowInfoSection;
    /**
     * saveDataMessageItem and save_data_message_header are separate layouts despite the shared
     * words in their names.
     */
    public static final int saveDataMessageItem = R.layout.saveDataMessageItem;
    public static final int save_data_message_header = R.layout.save_data_message_header;
    public static final int simple_group_fragment = R.layout.simple_group_fragment;
    public static final int singleSelectListEntry = R.layout.singleSelectListEntry;
    public static final int sparklineRow = R.layout.sparklineRow;
    public static final int sparklinesView = R.layout.sparklinesView;
    public static final int speechDisplayLayout = R.layout.speechDisplayLayout;
    public static final int speechRow = R.layout.speechRow;
    public static final int temperatureEntry = R.layout.temperatureEntry;
    public static final int templateLayout = R.layout.templateLayout;
    public static final int timeEntryEditor = R.layout.timeEntryEditor;
    public static final int timeIntervalSpinnerItem = R.layout.timeIntervalSpinnerItem;
    /**
     * For an ArrayAdapter, the layout given in the constructor draws the closed spinner and the
     * one given to setDropDownViewResource draws the open list; unitSpinnerItem and
     * unitSpinnerDropdownItem are separate layouts.
     */
    public static final int unitSpinnerDropdownItem = R.layout.unitSpinnerDropdownItem;
    public static final int unitSpinnerItem = R.layout.unitSpinnerItem;
    public static final int validate_grid = R.layout.validate_grid;
    /**
     * woundImageEntry, woundImageFragment, woundImagePageIndicator, woundNoteRow and woundsPage
     * are five separate layouts, so a change to the wound screens may touch several of them.
     */
    public static final int woundImageEntry = R.layout.woundImageEntry;
    public static final int woundImageFragment = R.layout.woundImageFragment;
    public static final int woundImagePageIndicator = R.layout.woundImagePageIndicator;
    public static final int woundNoteRow = R.layout.woundNoteRow;
    public static final int woundsPage = R.layout.woundsPage;

    /**
     * Private, so this constants-only class is never instantiated.
     */
    private LayoutIds2() {
    }
}
