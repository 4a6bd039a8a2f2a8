/*
 * Maps each numeric advisory importance value to an icon and to background, stripe and text color
 * resources, with Default as the fallback for values matching no constant.
 */
package app.bpa;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

public enum BpaImportance implements ValueHolder<Integer> {
    Normal(0, 0, BpaColors.normalBackground, BpaColors.normalForeground, BpaColors.normalForeground),
    Important(1, BpaIcons.important, BpaColors.importantBackground, BpaColors.importantBackground, BpaColors.importantText),
    VeryImportant(2, BpaIcons.veryImportant, BpaColors.veryImportantBackground, BpaColors.veryImportantBackground, BpaColors.veryImportantText),
    Critical(3, BpaIcons.critical, BpaColors.criticalBackground, BpaColors.criticalBackground, BpaColors.criticalText),
    Suggestion(19, BpaIcons.suggestion, BpaColors.suggestionBackground, BpaColors.suggestionForeground, BpaColors.suggestionForeground),
    SuggestionLowPriority(20, BpaIcons.suggestionLowPriority, BpaColors.suggestionLowPriorityBackground, BpaColors.suggestionLowPriorityForeground, BpaColors.suggestionLowPriorityForeground),
    KeySuggestion(21, BpaIcons.keySuggestion, BpaColors.keySuggestionBackground, BpaColors.keySuggestionBackground, BpaColors.keySuggestionText),
    HelpTip(114, BpaIcons.helpTip, BpaColors.helpTipBackground, BpaColors.helpTipForeground, BpaColors.helpTipForeground),

    /**
     * Default repeats Important's resources under value -1 and is what getBPAImportance returns
     * for an unknown value.
     */
    Default(-1, BpaIcons.important, BpaColors.importantBackground, BpaColors.importantBackground, BpaColors.importantText);

    private final int _value;
    private final int _backgroundColor;
    private final int _textColor;
    private final int _stripeColor;
    private final int _iconID;

    /**
     * Arguments come as value, icon, background, stripe, text, which differs from the field order;
     * Normal passes 0 as its icon, so getIconResource returns 0 for it.
     */
    BpaImportance(int value, int iconID, int backgroundColor, int stripeColor, int textColor) {
        _value = value;
        _iconID = iconID;
        _backgroundColor = backgroundColor;
        _stripeColor = stripeColor;
        _textColor = textColor;
    }

    /**
     * Matches against getValue, so 3 gives Critical while 5 matches nothing and gives Default.
     */
    public static BpaImportance getBPAImportance(int value) {
        return EnumUtils.findByValueOrDefault(BpaImportance.class, value, Default);
    }

    /**
     * The color getters resolve the stored resource ids through ContextCompat for the given
     * context.
     */
    public int getBackgroundColorFromContext(Context context) {
        return ContextCompat.getColor(context, _backgroundColor);
    }

    public int getIconResource() {
        return _iconID;
    }

    public int getStripeColorFromContext(Context context) {
        return ContextCompat.getColor(context, _stripeColor);
    }

    public int getTextColorFromContext(Context context) {
        return ContextCompat.getColor(context, _textColor);
    }

    @Override
    public Integer getValue() {
        return _value;
    }
}
