/*
 * View ids of the supply pick and usage dialogs.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

/**
 * Each field repeats a view id from the app's generated R class so the supply dialogs can name
 * their views here; the fields hold ids only, and a view renamed in a layout must be renamed here
 * as well.
 */
public final class IdResources {
    public static final int cancelButton = R.id.cancelButton;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int doneButton = R.id.doneButton;
    public static final int numberUsedText = R.id.numberUsedText;
    public static final int numberWastedText = R.id.numberWastedText;
    public static final int pickDialogTitle = R.id.pickDialogTitle;
    public static final int supplyList = R.id.supplyList;
    /**
     * The used and the wasted counts each have their own decrement and increment button.
     */
    public static final int usedDecrementButton = R.id.usedDecrementButton;
    public static final int usedIncrementButton = R.id.usedIncrementButton;
    public static final int wastedDecrementButton = R.id.wastedDecrementButton;
    public static final int wastedIncrementButton = R.id.wastedIncrementButton;
    public static final int wastedReasonLabel = R.id.wastedReasonLabel;
    public static final int wastedReasonSpinner = R.id.wastedReasonSpinner;
}
