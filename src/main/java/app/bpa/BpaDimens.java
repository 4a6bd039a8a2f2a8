/*
 * The advisory screens' dimensions, by resource id.
 */
package app.bpa;

import com.brivitra.rover.R;

/**
 * Holds six dimension ids; only scrollBottomBuffer has the bpa_ prefix in its resource name, and
 * the other five use followup resource names without it.
 */
public final class BpaDimens {
    /**
     * Private so no instance is made.
     */
    private BpaDimens() {
    }

    public static final int scrollBottomBuffer = R.dimen.bpa_scroll_bottom_buffer;
    public static final int followup_header_top_padding = R.dimen.followup_header_top_padding;
    public static final int followup_item_top_padding = R.dimen.followup_item_top_padding;
    public static final int followup_horizontal_padding = R.dimen.followup_horizontal_padding;
    public static final int followup_icon_size = R.dimen.followup_icon_size;
    public static final int text_followup_top_padding = R.dimen.text_followup_top_padding;
}
