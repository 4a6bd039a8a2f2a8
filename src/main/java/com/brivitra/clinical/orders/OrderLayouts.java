/*
 * The order screens' layouts, by resource id.
 */
package com.brivitra.clinical.orders;

import com.brivitra.rover.R;

/**
 * Layout resource ids gathered under short names for the order screens. Most of them point at app
 * layouts, but spinnerDropdownItem is the platform's own dropdown row.
 */
public final class OrderLayouts {
    private OrderLayouts() {
    }

    public static final int diagnosis_item = R.layout.diagnosis_item;
    public static final int load_more_item = R.layout.load_more_item;
    public static final int dx_search_fragment = R.layout.dx_search_fragment;
    public static final int vitals_check_alert_fragment = R.layout.vitals_check_alert_fragment;
    /**
     * From here on the constant names drop the layout's "orders_" prefix, and some are renamed
     * (diagnosisAssociationContent for orders_dx_association_content). To find a layout's users,
     * search by the value, not by the name.
     */
    public static final int diagnosisAssociationContent = R.layout.orders_dx_association_content;
    public static final int diagnosisListItem = R.layout.orders_diagnosis_list_item;
    public static final int diagnosisPage = R.layout.orders_dx_page;
    public static final int orderClassDialog = R.layout.orders_order_class_dialog;
    public static final int spinnerDropdownItem = android.R.layout.simple_spinner_dropdown_item;
    public static final int interactions = R.layout.orders_interactions;
    public static final int orders_fragment = R.layout.orders_fragment;
    public static final int order_composer = R.layout.orders_order_composer;
    public static final int sig_selection = R.layout.orders_sig_selection;
    public static final int alternatives = R.layout.orders_alternatives;
    public static final int sign_orders_fragment = R.layout.orders_sign_orders_fragment;
    public static final int sign_validation = R.layout.orders_sign_validation;
    public static final int provider_selection = R.layout.orders_provider_selection;
    public static final int pharmacy_confirm = R.layout.orders_pharmacy_confirm;
    public static final int pharmacy_selection = R.layout.orders_pharmacy_selection;
}
