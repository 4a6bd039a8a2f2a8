/*
 * The advisory screens' view and menu item ids.
 */
package app.bpa;

import com.brivitra.rover.R;

/**
 * Holds view and menu ids. The upper-case fields point at bpa_dialog_ resources and the camelCase
 * ones at bpa_ and followup_ resources, so CONTENT_LAYOUT and contentLayout are two different ids.
 */
public final class BpaIds {
    /**
     * Private so the holder is never instantiated.
     */
    private BpaIds() {
    }

    public static final int ACCEPT_BUTTON = R.id.bpa_dialog_accept;
    public static final int CONTENT_LAYOUT = R.id.bpa_dialog_content;
    public static final int FRAGMENT_CONTAINER = R.id.bpa_dialog_fragment_container;
    public static final int IGNORE_BUTTON = R.id.bpa_dialog_ignore;
    public static final int TITLE = R.id.bpa_dialog_title;
    /**
     * acceptMenuItem and ignoreMenuItem hold bpa_accept and bpa_ignore, which are separate ids
     * from the dialog's ACCEPT_BUTTON and IGNORE_BUTTON.
     */
    public static final int acceptMenuItem = R.id.bpa_accept;
    public static final int alertList = R.id.bpa_alert_list;
    public static final int contentLayout = R.id.bpa_content;
    public static final int ignoreMenuItem = R.id.bpa_ignore;
    public static final int progressBar = R.id.bpa_progress;
    public static final int scrollView = R.id.bpa_scroll;
    public static final int followupDetail = R.id.followup_detail;
    public static final int followupDisclaimer = R.id.followup_disclaimer;
    public static final int followupIcon = R.id.followup_icon;
    public static final int followupLabel = R.id.followup_label;
    public static final int followupNegative = R.id.followup_negative;
    public static final int followupPositive = R.id.followup_positive;
    public static final int followupTitle = R.id.followup_title;
}
