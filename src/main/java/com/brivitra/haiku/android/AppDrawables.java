/*
 * The shared drawables of the app's screens (menu icons, the PIN barcode, the profile circle, the
 * lab screens' status, priority and selection icons), by resource id.
 */
package com.brivitra.haiku.android;

/**
 * Gathers drawable resource ids in one class so screens outside this package can refer to them by
 * these names; each field holds the id of the drawable with the same name. Several ids come in
 * sets that a screen picks between: comment empty or filled, comment absent or present, banner
 * hidden or visible, selection checked or unchecked, the three lab question ids and the three
 * taken icons.
 */
public final class AppDrawables {
    /**
     * Private and never called, so the class cannot be created and only its static fields are
     * used.
     */
    private AppDrawables() {
    }

    public static final int barcodePin = R.drawable.barcodePin;
    public static final int changePrinter = R.drawable.changePrinter;
    public static final int CommentEmpty = R.drawable.CommentEmpty;
    public static final int CommentFilled = R.drawable.CommentFilled;
    public static final int ic_add_response = R.drawable.ic_add_response;
    public static final int ic_banner_hidden = R.drawable.ic_banner_hidden;
    public static final int ic_banner_visible = R.drawable.ic_banner_visible;
    public static final int ic_comment_absent = R.drawable.ic_comment_absent;
    public static final int ic_comment_present = R.drawable.ic_comment_present;
    public static final int ic_error = R.drawable.ic_error;
    public static final int ic_lab_addon = R.drawable.ic_lab_addon;
    public static final int ic_lab_questions_answered = R.drawable.ic_lab_questions_answered;
    public static final int ic_lab_questions_required = R.drawable.ic_lab_questions_required;
    public static final int ic_lab_questions_unrequired = R.drawable.ic_lab_questions_unrequired;
    public static final int ic_lab_redraw = R.drawable.ic_lab_redraw;
    public static final int ic_remove_response = R.drawable.ic_remove_response;
    public static final int ic_selection_checked = R.drawable.ic_selection_checked;
    public static final int ic_selection_unchecked = R.drawable.ic_selection_unchecked;
    public static final int ic_warning = R.drawable.ic_warning;
    public static final int notTakenIcon = R.drawable.notTakenIcon;
    public static final int order_inquiry_icon = R.drawable.order_inquiry_icon;
    /**
     * The seven priority_ ids sit together in name order, from double_up_arrow through up_arrow.
     */
    public static final int priority_double_up_arrow = R.drawable.priority_double_up_arrow;
    public static final int priority_down_arrow = R.drawable.priority_down_arrow;
    public static final int priority_minus = R.drawable.priority_minus;
    public static final int priority_small_up_arrow = R.drawable.priority_small_up_arrow;
    public static final int priority_timed = R.drawable.priority_timed;
    public static final int priority_timed_up_arrow = R.drawable.priority_timed_up_arrow;
    public static final int priority_up_arrow = R.drawable.priority_up_arrow;
    public static final int profile_circle_background = R.drawable.profile_circle_background;
    /**
     * These two ids are named as backgrounds rather than icons, one for each direction of a
     * stepper.
     */
    public static final int stepper_decrement_background = R.drawable.stepper_decrement_background;
    public static final int stepper_increment_background = R.drawable.stepper_increment_background;
    public static final int takenByMeIcon = R.drawable.takenByMeIcon;
    public static final int takenByOtherIcon = R.drawable.takenByOtherIcon;
}
