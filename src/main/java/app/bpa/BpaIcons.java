/*
 * The icons of the advisory importances (BpaImportance) and follow-up actions, by resource id.
 */
package app.bpa;

import com.brivitra.rover.R;

/**
 * Holds eight drawable ids: one icon for each importance in BpaColors except normal, which has
 * none here, plus removeOrder, which has no colour pair there.
 */
public final class BpaIcons {
    /**
     * Private constructor; the class only holds constants.
     */
    private BpaIcons() {
    }

    public static final int critical = R.drawable.bpa_critical;
    public static final int helpTip = R.drawable.bpa_help_tip;
    public static final int important = R.drawable.bpa_important;
    public static final int keySuggestion = R.drawable.bpa_key_suggestion;
    public static final int removeOrder = R.drawable.bpa_remove_order;
    public static final int suggestion = R.drawable.bpa_suggestion;
    public static final int suggestionLowPriority = R.drawable.bpa_suggestion_low_priority;
    public static final int veryImportant = R.drawable.bpa_very_important;
}
