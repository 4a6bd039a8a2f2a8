/*
 * Strings of the supplies screen and its dialogs (supplies: the screen's menu icon).
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

/**
 * Every constant holds the R.string id of the same name, except supplies, which is a drawable.
 * Because of that, a loop or helper that hands each constant here to getString is only correct if
 * it leaves supplies out.
 */
public final class SupplyStrings {
    public static final int cancel_button = R.string.cancel_button;
    public static final int catalogNumberLabel = R.string.catalogNumberLabel;
    public static final int commentLabel = R.string.commentLabel;
    /**
     * commentLabel and comment_label are separate string resources. The same holds for
     * expirationDateLabel and expiration_label, lotNumberLabel and lot_number_label,
     * serialNumberLabel and serial_number_label, and notAuthorizedInLocation and
     * supply_not_authorized_in_location. Changing the text of one leaves its partner as it was.
     */
    public static final int comment_label = R.string.comment_label;
    public static final int departmentLabel = R.string.departmentLabel;
    public static final int documentedByLabel = R.string.documentedByLabel;
    public static final int documentedOn = R.string.documentedOn;
    /**
     * This is an R.drawable id kept among the strings. It belongs with setIcon or
     * setImageResource, and calling getString with it fails to find a string resource.
     */
    public static final int supplies = R.drawable.supplies;
    public static final int edit_not_allowed_message = R.string.edit_not_allowed_message;
    public static final int existing_items_header = R.string.existing_items_header;
    public static final int expirationDateLabel = R.string.expirationDateLabel;
    public static final int expiration_label = R.string.expiration_label;
    /**
     * The four mismatch messages (expiration, lot, serial and unique supply identifier) all share
     * the single mismatch_dialog_title below. A new mismatch kind therefore needs only a message
     * of its own.
     */
    public static final int expiration_mismatch_message = R.string.expiration_mismatch_message;
    public static final int expired = R.string.expired;
    public static final int itemTypeLabel = R.string.itemTypeLabel;
    public static final int item_merged_message = R.string.item_merged_message;
    public static final int item_removed_message = R.string.item_removed_message;
    public static final int lastEditedLabel = R.string.lastEditedLabel;
    public static final int latexAllergyWarning = R.string.latexAllergyWarning;
    public static final int latexProduct = R.string.latexProduct;
    public static final int latex_alert_message = R.string.latex_alert_message;
    public static final int latex_alert_title = R.string.latex_alert_title;
    public static final int location_label = R.string.location_label;
    public static final int lotNumberLabel = R.string.lotNumberLabel;
    public static final int lot_mismatch_message = R.string.lot_mismatch_message;
    public static final int lot_number_label = R.string.lot_number_label;
    public static final int manufacturerLabel = R.string.manufacturerLabel;
    public static final int mismatch_dialog_title = R.string.mismatch_dialog_title;
    public static final int new_items_header = R.string.new_items_header;
    public static final int notAuthorizedInLocation = R.string.notAuthorizedInLocation;
    public static final int numberUsedLabel = R.string.numberUsedLabel;
    public static final int numberWastedLabel = R.string.numberWastedLabel;
    public static final int oneTimeSupply = R.string.oneTimeSupply;
    public static final int oneTimeSupplyUnnamed = R.string.oneTimeSupplyUnnamed;
    public static final int replace_button = R.string.replace_button;
    public static final int selectSupplyTitle = R.string.selectSupplyTitle;
    public static final int serialNumberLabel = R.string.serialNumberLabel;
    public static final int serial_mismatch_message = R.string.serial_mismatch_message;
    public static final int serial_number_label = R.string.serial_number_label;
    public static final int supply_item_type_label = R.string.supply_item_type_label;
    public static final int supply_latex_allergy_description = R.string.supply_latex_allergy_description;
    public static final int supply_latex_description = R.string.supply_latex_description;
    public static final int supply_manual_entry_description = R.string.supply_manual_entry_description;
    public static final int supply_manufacturer_label = R.string.supply_manufacturer_label;
    public static final int supply_not_authorized_in_location = R.string.supply_not_authorized_in_location;
    public static final int supply_scanned_description = R.string.supply_scanned_description;
    public static final int supply_search_hint = R.string.supply_search_hint;
    public static final int supply_search_title = R.string.supply_search_title;
    public static final int todayAt = R.string.todayAt;
    public static final int undo_button = R.string.undo_button;
    public static final int unique_supply_identifier_mismatch_message = R.string.unique_supply_identifier_mismatch_message;
    public static final int unnamed_supply = R.string.unnamed_supply;
    public static final int usageDialogTitle = R.string.usageDialogTitle;
    /**
     * usageSummary and usage_format are separate resources from usageDialogTitle. Whether any of
     * them take format arguments depends on the string resources, not on this class.
     */
    public static final int usageSummary = R.string.usageSummary;
    public static final int usage_format = R.string.usage_format;
    public static final int wasted_reason_label = R.string.wasted_reason_label;
    public static final int yesterdayAt = R.string.yesterdayAt;
}
