/*
 * The shared layouts and styles of the UI infrastructure, by resource id.
 */
package com.brivitra.haiku.android;

/**
 * Each constant copies an id from the generated R class, so shared screens name their layouts
 * through this one class; all of them are layout ids except the last, which is a style.
 */
public final class ResourceIds {
    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private ResourceIds() {
    }

    public static final int categorySearchDialog = R.layout.categorySearchDialog;
    public static final int document_type_fragment = R.layout.document_type_fragment;
    public static final int document_type_list_item = R.layout.document_type_list_item;
    /**
     * The image preview comes in a phone layout and a tablet layout; nothing here chooses between
     * them, so the caller picks one.
     */
    public static final int imagePreviewPhoneLayout = R.layout.imagePreviewPhoneLayout;
    public static final int imagePreviewTabletLayout = R.layout.imagePreviewTabletLayout;
    public static final int info_dialog = R.layout.info_dialog;
    public static final int listDialog = R.layout.listDialog;
    public static final int listDialogItem = R.layout.listDialogItem;
    public static final int list_view_fragment = R.layout.list_view_fragment;
    public static final int menuAppBarLayout = R.layout.menuAppBarLayout;
    public static final int patientAppBarLayout = R.layout.patientAppBarLayout;
    /**
     * The PIN entry is built from separate layouts: the instruction fragment, the pad fragment,
     * and one layout each for a digit key and the delete key.
     */
    public static final int pinInstructionFragment = R.layout.pinInstructionFragment;
    public static final int pinPadDeleteKey = R.layout.pinPadDeleteKey;
    public static final int pinPadDigitKey = R.layout.pinPadDigitKey;
    public static final int pinPadFragment = R.layout.pinPadFragment;
    public static final int placeholder_fragment = R.layout.placeholder_fragment;
    public static final int preview_image_entry = R.layout.preview_image_entry;
    public static final int preview_images = R.layout.preview_images;
    /**
     * The saving dialog has two layouts, one with a caption and one with text, which the caller
     * chooses between.
     */
    public static final int saving_dialog_with_caption = R.layout.saving_dialog_with_caption;
    public static final int saving_dialog_with_text = R.layout.saving_dialog_with_text;
    public static final int searchAppBar = R.layout.searchAppBar;
    public static final int searchContent = R.layout.searchContent;
    public static final int searchDialogLayout = R.layout.searchDialogLayout;
    public static final int textHeader = R.layout.textHeader;
    public static final int notificationReportTheme = R.style.notificationReportTheme;
}
