/*
 * The advisory screens' layouts, by resource id.
 */
package app.bpa;

import com.brivitra.rover.R;

/**
 * Holds seven layout ids for inflation. bpaDialog and bpaFragment are separate layouts, and the
 * three followup layouts share the followup resource naming used in BpaIds and BpaDimens.
 */
public final class BpaLayouts {
    /**
     * Private; constants only.
     */
    private BpaLayouts() {
    }

    public static final int bpaDialog = R.layout.bpa_dialog;
    public static final int bpaFragment = R.layout.bpa_fragment;
    public static final int bpaHeader = R.layout.bpa_header;
    public static final int bpaHint = R.layout.bpa_hint;
    public static final int followup_action = R.layout.followup_action;
    public static final int followup_action_header = R.layout.followup_action_header;
    public static final int text_followup_action = R.layout.text_followup_action;
}
