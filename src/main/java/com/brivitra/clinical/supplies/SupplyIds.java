/*
 * View ids of the supplies screen's rows.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

/**
 * Each constant holds the same id as the R.id field of the same name, so supply row code can find
 * its views through this class. Every name is copied exactly from R.id, so a renamed view id needs
 * the matching constant renamed here too.
 */
public final class SupplyIds {
    public static final int change_button = R.id.change_button;
    public static final int collapseButton = R.id.collapseButton;
    public static final int comment_field = R.id.comment_field;
    public static final int comment_text = R.id.comment_text;
    /**
     * deleteButton and delete_button are two separate R.id entries, as are editButton and the
     * other camelCase and snake_case pairs below, so swapping one spelling for the other makes
     * findViewById look up a different view.
     */
    public static final int deleteButton = R.id.deleteButton;
    public static final int delete_button = R.id.delete_button;
    public static final int display_name_error = R.id.display_name_error;
    public static final int display_name_field = R.id.display_name_field;
    public static final int editButton = R.id.editButton;
    public static final int editNotAllowedImageView = R.id.editNotAllowedImageView;
    public static final int expiration_date = R.id.expiration_date;
    public static final int expiration_label = R.id.expiration_label;
    public static final int expiration_text = R.id.expiration_text;
    public static final int expired_indicator = R.id.expired_indicator;
    public static final int location_container = R.id.location_container;
    public static final int location_spinner = R.id.location_spinner;
    public static final int location_text = R.id.location_text;
    public static final int lot_number = R.id.lot_number;
    public static final int lot_number_label = R.id.lot_number_label;
    /**
     * number_used and number_wasted are the counts that the used_ and wasted_ minus and plus
     * buttons further down sit next to, going by their names; each is still its own id.
     */
    public static final int number_used = R.id.number_used;
    public static final int number_wasted = R.id.number_wasted;
    public static final int one_time_container = R.id.one_time_container;
    public static final int propertiesLayout = R.id.propertiesLayout;
    public static final int serial_number = R.id.serial_number;
    public static final int serial_number_label = R.id.serial_number_label;
    public static final int suppliesIconView = R.id.suppliesIconView;
    public static final int supplyNameTextView = R.id.supplyNameTextView;
    public static final int supplyRowLayout = R.id.supplyRowLayout;
    public static final int supply_authorization = R.id.supply_authorization;
    public static final int supply_icon = R.id.supply_icon;
    public static final int supply_icons = R.id.supply_icons;
    public static final int supply_item_type = R.id.supply_item_type;
    public static final int supply_manufacturer = R.id.supply_manufacturer;
    public static final int unique_identifier = R.id.unique_identifier;
    public static final int unique_identifier_label = R.id.unique_identifier_label;
    public static final int usage_text = R.id.usage_text;
    public static final int used_minus_button = R.id.used_minus_button;
    public static final int used_plus_button = R.id.used_plus_button;
    public static final int warning_icon = R.id.warning_icon;
    public static final int wasted_minus_button = R.id.wasted_minus_button;
    public static final int wasted_plus_button = R.id.wasted_plus_button;
    /**
     * The container, spinner and text ids for the wasted reason are three distinct views, so each
     * one has to be looked up on its own.
     */
    public static final int wasted_reason_container = R.id.wasted_reason_container;
    public static final int wasted_reason_spinner = R.id.wasted_reason_spinner;
    public static final int wasted_reason_text = R.id.wasted_reason_text;
}
