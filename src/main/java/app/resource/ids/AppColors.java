/*
 * The colours of the lab and alert screens (the print label stepper's default style attribute
 * among them), by resource id.
 */
package app.resource.ids;

import com.brivitra.rover.R;

/**
 * Mostly colour resource ids for Resources.getColor or ContextCompat.getColor; one constant is a
 * theme attribute id instead and must not be passed to those calls.
 */
public final class AppColors {
    /**
     * Private, so the class is used only through its static constants.
     */
    private AppColors() {
    }

    /**
     * Shares R.color.accentColor with app.res.ColorResources.accentColor, so both name the same
     * colour.
     */
    public static final int accentColor = R.color.accentColor;
    public static final int addResponseTextColor = R.color.addResponseTextColor;
    public static final int backgroundColor = R.color.backgroundColor;
    public static final int default_background = R.color.default_background;
    public static final int default_text = R.color.default_text;
    public static final int editTextBorderColor = R.color.editTextBorderColor;
    public static final int error_background = R.color.error_background;
    public static final int footer_action_color = R.color.footer_action_color;
    public static final int keySuggestionBannerTextColor = R.color.keySuggestionBannerTextColor;
    public static final int lab_detail_text = R.color.lab_detail_text;
    public static final int lab_expired_text = R.color.lab_expired_text;
    public static final int lab_icon_flagged = R.color.lab_icon_flagged;
    public static final int lab_selection_tint = R.color.lab_selection_tint;
    public static final int listBackground = R.color.listBackground;
    public static final int missingRequiredBannerTextColor = R.color.missingRequiredBannerTextColor;
    public static final int positiveBannerTextColor = R.color.positiveBannerTextColor;
    public static final int primary_text_color = R.color.primary_text_color;
    public static final int print_label_button_background = R.color.print_label_button_background;
    /**
     * The only R.attr entry here: a style attribute id that a view constructor can take as its
     * defStyleAttr, so the print label stepper's default style comes from the theme; it is not a
     * colour resource.
     */
    public static final int print_label_stepper_style = R.attr.print_label_stepper_style;
    public static final int searchBackgroundColor = R.color.searchBackgroundColor;
    public static final int suggestionBannerTextColor = R.color.suggestionBannerTextColor;
    /**
     * TextDark keeps the capital letter of its R name; every constant here is spelled exactly as
     * its resource.
     */
    public static final int TextDark = R.color.TextDark;
    public static final int warning_background = R.color.warning_background;
    public static final int warning_color = R.color.warning_color;
}
