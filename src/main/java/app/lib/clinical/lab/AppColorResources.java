/*
 * The fixed colours of the lab screens' text, by resource id.
 */
package app.lib.clinical.lab;

import com.brivitra.rover.R;

public final class AppColorResources {
    private AppColorResources() {
    }

    public static final int highlight_text = R.color.highlight_text;
    public static final int response_text = R.color.response_text;
}
