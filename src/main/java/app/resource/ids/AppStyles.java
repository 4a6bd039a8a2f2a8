/*
 * The style attributes of the lab screens' own views (the print label button's default style), by
 * resource id.
 */
package app.resource.ids;

import com.brivitra.rover.R;

public final class AppStyles {
    private AppStyles() {
    }

    public static final int print_label_button_style = R.attr.print_label_button_style;
}
