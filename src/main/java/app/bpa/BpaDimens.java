/*
 * The advisory screens' dimensions, by resource id.
 */
package app.bpa;

import com.brivitra.rover.R;

public final class BpaDimens {
    private BpaDimens() {
    }

    public static final int scrollBottomBuffer = R.dimen.bpa_scroll_bottom_buffer;
}
