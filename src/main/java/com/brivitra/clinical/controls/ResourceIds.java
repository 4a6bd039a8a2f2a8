/*
 * Holds the view and menu item ids of the shared clinical controls' layouts and menus.
 */
package com.brivitra.clinical.controls;

import com.brivitra.rover.R;

/**
 * Names R.id values that the controls' code finds in inflated layouts or matches against menu
 * items. All come from com.brivitra.rover.R, so they are the app's own ids.
 */
public final class ResourceIds {

    /**
     * This is an R.id, not the R.string of the same name in MessageStrings, so it does not name a
     * string and getString cannot load text from it.
     */
    public static final int add_button_description = R.id.add_button_description;
    /**
     * camera_scan_button and its container, icon and text ids are four separate ids, and
     * LayoutIds.camera_scan_button is the layout, not any of them.
     */
    public static final int camera_scan_button = R.id.camera_scan_button;
    public static final int camera_scan_button_container = R.id.camera_scan_button_container;
    public static final int camera_scan_button_icon = R.id.camera_scan_button_icon;
    public static final int camera_scan_button_text = R.id.camera_scan_button_text;
    /**
     * clearMenuItem and confirmItem are menu item ids; MenuItem.getItemId returns values from this
     * same R.id space as the view ids.
     */
    public static final int clearMenuItem = R.id.clearMenuItem;
    public static final int confirmItem = R.id.confirmItem;
    /**
     * This is the app's R.id.content, not android.R.id.content, so it matches only views whose
     * layout declares this id.
     */
    public static final int content = R.id.content;
    public static final int datePicker = R.id.datePicker;
    public static final int dateTimeButton = R.id.dateTimeButton;
    public static final int header_text = R.id.header_text;
    public static final int itemTitle = R.id.itemTitle;
    public static final int item_container = R.id.item_container;
    public static final int left_arrow = R.id.left_arrow;
    public static final int next_button = R.id.next_button;
    public static final int nowButton = R.id.nowButton;
    public static final int otherInput = R.id.otherInput;
    public static final int pager_tab_bar = R.id.pager_tab_bar;
    public static final int pager_tab_container = R.id.pager_tab_container;
    public static final int pager_view_pager = R.id.pager_view_pager;
    public static final int plus_button = R.id.plus_button;
    public static final int previous_button = R.id.previous_button;
    public static final int prn_button = R.id.prn_button;
    public static final int prn_indicator = R.id.prn_indicator;
    /**
     * recommendedDot, recommendedIcon, requiredIcon and requiredStar are four separate ids, as are
     * spinnerRecommendedIndicator and spinnerRequiredIndicator further down.
     */
    public static final int recommendedDot = R.id.recommendedDot;
    public static final int recommendedIcon = R.id.recommendedIcon;
    public static final int requiredIcon = R.id.requiredIcon;
    public static final int requiredStar = R.id.requiredStar;
    public static final int right_arrow = R.id.right_arrow;
    public static final int roverEditTextInput = R.id.roverEditTextInput;
    public static final int searchView = R.id.searchView;
    public static final int selectionList = R.id.selectionList;
    public static final int speech_button = R.id.speech_button;
    public static final int spinnerRecommendedIndicator = R.id.spinnerRecommendedIndicator;
    public static final int spinnerRequiredIndicator = R.id.spinnerRequiredIndicator;
    public static final int tabBadge = R.id.tabBadge;
    public static final int tabIcon = R.id.tabIcon;
    public static final int tabTitle = R.id.tabTitle;
    public static final int textDivider = R.id.textDivider;
    public static final int textEntryField = R.id.textEntryField;
    public static final int timePicker = R.id.timePicker;
    public static final int time_text = R.id.time_text;
    public static final int timeline_recycler_view = R.id.timeline_recycler_view;
}
