/*
 * View ids of a worklist task row.
 */
package com.brivitra.clinical.worklist;

/**
 * Gathers the Android view ids of a worklist task row under short field names, each copied from
 * the generated R.id class, so row code need not name R directly. The fields are plain int ids
 * with no state or behaviour; they only reach views through a lookup such as findViewById on the
 * inflated row.
 */
public final class TaskViewIds {
    /**
     * The first seven ids name the row's core text, highlight and action areas and are not in any
     * sorted order.
     */
    public static final int nameText = R.id.taskNameText;
    public static final int statusText = R.id.taskStatusText;
    public static final int highlightContainer = R.id.taskHighlightContainer;
    public static final int primaryAction = R.id.taskPrimaryAction;
    public static final int actionsContainer = R.id.taskActionsContainer;
    public static final int timeText = R.id.taskTimeText;
    public static final int dateText = R.id.taskDateText;
    /**
     * From here on the ids run alphabetically by field name, so a new one belongs in its sorted
     * place.
     */
    public static final int acceptButton = R.id.taskAcceptButton;
    public static final int barcodeButton = R.id.taskBarcodeButton;
    public static final int barcodeCard = R.id.taskBarcodeCard;
    public static final int barcodeContainer = R.id.taskBarcodeContainer;
    /**
     * Differs from barcodeContainer by one letter but maps to its own resource id, so swapping the
     * two looks up a different view.
     */
    public static final int barcodeContainers = R.id.taskBarcodeContainers;
    public static final int barcodeCountText = R.id.taskBarcodeCountText;
    public static final int barcodeExpandIcon = R.id.taskBarcodeExpandIcon;
    public static final int barcodeIcon = R.id.taskBarcodeIcon;
    public static final int barcodeRow = R.id.taskBarcodeRow;
    public static final int blankView = R.id.taskBlankView;
    public static final int cancelButton = R.id.taskCancelButton;
    public static final int collectionCard = R.id.taskCollectionCard;
    public static final int collectionCheckBox = R.id.taskCollectionCheckBox;
    public static final int collectionContainer = R.id.taskCollectionContainer;
    public static final int collectionList = R.id.taskCollectionList;
    public static final int collectionSubtitle = R.id.taskCollectionSubtitle;
    public static final int collectionTitle = R.id.taskCollectionTitle;
    public static final int containerIcon = R.id.taskContainerIcon;
    public static final int containerText = R.id.taskContainerText;
    public static final int dateButtonRow = R.id.taskDateButtonRow;
    public static final int dateEndLayout = R.id.taskDateEndLayout;
    public static final int dateIcon = R.id.taskDateIcon;
    public static final int dateStartLayout = R.id.taskDateStartLayout;
    public static final int errorDetail = R.id.taskErrorDetail;
    public static final int errorText = R.id.taskErrorText;
    public static final int headerContainer = R.id.taskHeaderContainer;
    public static final int headerIcon = R.id.taskHeaderIcon;
    public static final int headerText = R.id.taskHeaderText;
    public static final int moreText = R.id.taskMoreText;
    public static final int optionRadio = R.id.taskOptionRadio;
    public static final int optionText = R.id.taskOptionText;

    /**
     * Private so the class is never instantiated and serves only as a holder of constants.
     */
    private TaskViewIds() {
    }
}
