/*
 * Layouts of the blood product scan screens and their field views (res/layout/*_blood.xml).
 */
package app.barcode.scan;

import com.brivitra.rover.R;

/**
 * Holds the layout ids inflated for the blood product screens, dialogs, spinner rows and tooltip;
 * each points at a different layout whose resource name ends in _blood.
 */
public final class LayoutIds {
    /**
     * alertBanner, dialogTitle and tooltip share their names with fields in ViewIds, but these are
     * R.layout values for inflating, not ids to pass to findViewById.
     */
    public static final int alertBanner = R.layout.alert_banner_blood;
    public static final int barcodeEntryFragment = R.layout.barcode_entry_fragment_blood;
    public static final int blankDropDownItem = R.layout.blank_drop_down_item_blood;
    public static final int blood_type_item = R.layout.blood_type_item_blood;
    public static final int bloodDetails = R.layout.blood_details_blood;
    public static final int checkedDropDownItem = R.layout.checked_drop_down_item_blood;
    public static final int dialogTitle = R.layout.dialog_title_blood;
    public static final int lookupSpinnerItem = R.layout.lookup_spinner_item_blood;
    public static final int manualEntryDialog = R.layout.manual_entry_dialog_blood;
    public static final int matchDialog = R.layout.match_dialog_blood;
    public static final int overrideDialog = R.layout.override_dialog_blood;
    public static final int reasonDialog = R.layout.reason_dialog_blood;
    public static final int stringSpinnerItem = R.layout.string_spinner_item_blood;
    public static final int tooltip = R.layout.tooltip_blood;
}
