/*
 * The fixed colours of the lab screens' text and order rows, by resource id.
 */
package app.lib.clinical.lab;

import com.brivitra.rover.R;

public final class AppColorResources {
    private AppColorResources() {
    }

    public static final int highlight_text = R.color.highlight_text;
    public static final int order_default_background = R.color.order_default_background;
    public static final int order_error_background = R.color.order_error_background;
    public static final int order_warning_background = R.color.order_warning_background;
    public static final int response_text = R.color.response_text;
}
