/*
 * The texts of the blood pages (the blood product list, its scan handling and its navigation
 * entry): res/values/strings_blood.xml.
 */
package com.brivitra.clinical.blood;

import com.brivitra.rover.R;

/**
 * Each constant holds the id of a string resource from the app's R class, whose resource name is
 * the constant's name with "_blood" appended. The value is only an int that names the resource. A
 * Context resolves it into the text, for example with getString.
 */
public final class StringResources {
    /**
     * The constants here and below keep the resource names apart from the other pages' strings
     * through the "_blood" suffix, while code in this package uses the shorter names.
     */
    public static final int blood_device_message = R.string.blood_device_message_blood;
    public static final int blood_list_title = R.string.blood_list_title_blood;
    public static final int blood_none_alert = R.string.blood_none_alert_blood;
    public static final int blood_order_choice_title = R.string.blood_order_choice_title_blood;
    public static final int blood_specimen_message = R.string.blood_specimen_message_blood;
    public static final int blood_type_format = R.string.blood_type_format_blood;
    public static final int blood_type_unknown = R.string.blood_type_unknown_blood;
    public static final int cart_empty_alert = R.string.cart_empty_alert_blood;
    public static final int cart_not_empty_alert = R.string.cart_not_empty_alert_blood;
    /**
     * Unlike its neighbours, this constant is spelled in camelCase while its resource is
     * disabled_text_blood. A search for one spelling will not find the other.
     */
    public static final int disabledText = R.string.disabled_text_blood;
    public static final int empty_list_subtitle = R.string.empty_list_subtitle_blood;
    public static final int empty_timeline = R.string.empty_timeline_blood;
    public static final int no_associated_orders = R.string.no_associated_orders_blood;
    public static final int no_blood_orders = R.string.no_blood_orders_blood;
    public static final int orders_scanned_alert = R.string.orders_scanned_alert_blood;
    public static final int pending_admins_message = R.string.pending_admins_message_blood;
    public static final int picker_title = R.string.picker_title_blood;
    public static final int product_code_label = R.string.product_code_label_blood;
    public static final int refresh_label = R.string.refresh_label_blood;
    public static final int registration_number_label = R.string.registration_number_label_blood;
    public static final int scan_alert_detail = R.string.scan_alert_detail_blood;
    public static final int scan_progress = R.string.scan_progress_blood;
    public static final int title = R.string.title_blood;
    public static final int unit_number_label = R.string.unit_number_label_blood;
    /**
     * The class has no members besides these ids and is never meant to carry state. Adding a text
     * here means adding both the resource with its "_blood" suffix and a matching constant.
     */
    public static final int value_none = R.string.value_none_blood;
}
