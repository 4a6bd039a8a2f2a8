/*
 * The colours of the advisory importances (BpaImportance), by resource id.
 */
package app.bpa;

import com.brivitra.rover.R;

/**
 * Holds sixteen colour ids: a background and a text or foreground colour for each of eight
 * importances (critical, helpTip, important, keySuggestion, normal, suggestion,
 * suggestionLowPriority and veryImportant).
 */
public final class BpaColors {
    /**
     * Private so no instance is made; the class only carries constants.
     */
    private BpaColors() {
    }

    public static final int criticalBackground = R.color.bpa_critical_background;
    /**
     * The critical, important, keySuggestion and veryImportant pairs name their second colour
     * Text, while helpTip, normal, suggestion and suggestionLowPriority name it Foreground; code
     * that picks a pair by importance has to use the matching suffix.
     */
    public static final int criticalText = R.color.bpa_critical_text;
    public static final int helpTipBackground = R.color.bpa_help_tip_background;
    public static final int helpTipForeground = R.color.bpa_help_tip_foreground;
    public static final int importantBackground = R.color.bpa_important_background;
    public static final int importantText = R.color.bpa_important_text;
    public static final int keySuggestionBackground = R.color.bpa_key_suggestion_background;
    public static final int keySuggestionText = R.color.bpa_key_suggestion_text;
    public static final int normalBackground = R.color.bpa_normal_background;
    public static final int normalForeground = R.color.bpa_normal_foreground;
    public static final int suggestionBackground = R.color.bpa_suggestion_background;
    public static final int suggestionForeground = R.color.bpa_suggestion_foreground;
    public static final int suggestionLowPriorityBackground = R.color.bpa_suggestion_low_priority_background;
    public static final int suggestionLowPriorityForeground = R.color.bpa_suggestion_low_priority_foreground;
    public static final int veryImportantBackground = R.color.bpa_very_important_background;
    public static final int veryImportantText = R.color.bpa_very_important_text;
}
