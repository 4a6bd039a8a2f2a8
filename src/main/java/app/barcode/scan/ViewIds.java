/*
 * View ids of the blood product scan screens and their field views (res/values/ids_blood.xml and the *_blood layouts).
 */
package app.barcode.scan;

import com.brivitra.rover.R;

/**
 * Holds view ids for findViewById on the blood product screens; all come from R.id and end in
 * _blood. Field names mix camelCase and snake_case, so match a layout by the resource name, not
 * the field name.
 */
public final class ViewIds {
    public static final int actionRow = R.id.action_row_blood;
    public static final int alertBanner = R.id.alert_banner_blood;
    public static final int alertColorStrip = R.id.alert_color_strip_blood;
    public static final int alertIcon = R.id.alert_icon_blood;
    public static final int alertMessage = R.id.alert_message_blood;
    public static final int blood_type_subtitle = R.id.blood_type_subtitle_blood;
    public static final int blood_type_title = R.id.blood_type_title_blood;
    public static final int bloodTypeField = R.id.blood_type_field_blood;
    public static final int cancelButton = R.id.cancel_button_blood;
    public static final int completeIcon = R.id.complete_icon_blood;
    public static final int confirmButton = R.id.confirm_button_blood;
    public static final int dialogTitle = R.id.dialog_title_blood;
    /**
     * emptyNotice and emptyView hold the same id, empty_view_blood, so either finds the same view,
     * and a layout needs only that one id to satisfy both.
     */
    public static final int emptyNotice = R.id.empty_view_blood;
    public static final int emptyView = R.id.empty_view_blood;
    public static final int entryHintIcon = R.id.entry_hint_icon_blood;
    public static final int entryText = R.id.entry_text_blood;
    public static final int expirationEntry = R.id.expiration_entry_blood;
    public static final int expirationField = R.id.expiration_field_blood;
    public static final int field_background = R.id.field_background_blood;
    public static final int fieldTitle = R.id.field_title_blood;
    public static final int header = R.id.header_blood;
    public static final int hiddenEntryContainer = R.id.hidden_entry_container_blood;
    public static final int itemView = R.id.item_view_blood;
    public static final int lockIcon = R.id.lock_icon_blood;
    public static final int manualEntryButton = R.id.manual_entry_button_blood;
    public static final int message = R.id.message_blood;
    public static final int multipleCompatibilityIcon = R.id.multiple_compatibility_icon_blood;
    public static final int mustSelectIcon = R.id.must_select_icon_blood;
    /**
     * optionSpinner and reasonSpinner both hold option_spinner_blood, so code reading either one
     * reaches the same view in whichever layout is searched.
     */
    public static final int optionSpinner = R.id.option_spinner_blood;
    public static final int productCodeField = R.id.product_code_field_blood;
    public static final int productNameField = R.id.product_name_field_blood;
    public static final int reasonSpinner = R.id.option_spinner_blood;
    public static final int registrationField = R.id.registration_field_blood;
    /**
     * required_indicator and requiredIndicator are two names for one id, required_indicator_blood;
     * renaming that resource changes both.
     */
    public static final int required_indicator = R.id.required_indicator_blood;
    public static final int requiredIndicator = R.id.required_indicator_blood;
    public static final int scanIcon = R.id.scan_icon_blood;
    public static final int statusContainer = R.id.status_container_blood;
    public static final int statusIcon = R.id.status_icon_blood;
    public static final int statusText = R.id.status_text_blood;
    public static final int title = R.id.title_blood;
    /**
     * tooltip_divot and tooltip_divot_top are different ids, so each is found on its own.
     */
    public static final int tooltip_divot = R.id.tooltip_divot_blood;
    public static final int tooltip_divot_top = R.id.tooltip_divot_top_blood;
    public static final int tooltip_text = R.id.tooltip_text_blood;
    public static final int unitNumberField = R.id.unit_number_field_blood;
    public static final int versionInfo = R.id.version_info_blood;
}
