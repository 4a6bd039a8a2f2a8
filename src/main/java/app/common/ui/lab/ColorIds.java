/*
 * The lab banners' background and divider colours, by resource id.
 */
package app.common.ui.lab;

import com.brivitra.rover.R;

/**
 * Each field holds an R.color resource id, not a colour value, so pass it to a resolver such as
 * ColorUtils.getColor. The private constructor keeps the class from being instantiated.
 */
public final class ColorIds {
    private ColorIds() {
    }

    /**
     * The banner kinds share one naming pattern, a background and a divider, except the
     * missing-required banner, which has only a background here.
     */
    public static final int key_suggestion_banner_background = R.color.key_suggestion_banner_background;
    public static final int key_suggestion_banner_divider = R.color.key_suggestion_banner_divider;
    public static final int missing_required_banner_background = R.color.missing_required_banner_background;
    public static final int positive_banner_background = R.color.positive_banner_background;
    public static final int positive_banner_divider = R.color.positive_banner_divider;
    public static final int suggestion_banner_background = R.color.suggestion_banner_background;
    public static final int suggestion_banner_divider = R.color.suggestion_banner_divider;
}
