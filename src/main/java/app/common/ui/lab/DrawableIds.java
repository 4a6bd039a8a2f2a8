/*
 * The lab banners' icons, by resource id.
 */
package app.common.ui.lab;

import com.brivitra.rover.R;

/**
 * Each field holds an R.drawable resource id, to be loaded with something like
 * ContextCompat.getDrawable. The private constructor blocks instances.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int ic_banner_key_suggestion = R.drawable.ic_banner_key_suggestion;
    public static final int ic_banner_missing_required = R.drawable.ic_banner_missing_required;
    public static final int ic_banner_positive = R.drawable.ic_banner_positive;
    public static final int ic_banner_suggestion = R.drawable.ic_banner_suggestion;
}
