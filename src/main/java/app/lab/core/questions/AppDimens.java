/*
 * The lab question page's dimensions, by resource id.
 */
package app.lab.core.questions;

import com.brivitra.rover.R;

public final class AppDimens {
    private AppDimens() {
    }

    public static final int LabQuestionPromptPadding = R.dimen.LabQuestionPromptPadding;
    public static final int LabQuestionPromptPaddingHalf = R.dimen.LabQuestionPromptPaddingHalf;
}
