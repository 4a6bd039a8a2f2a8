/*
 * The advisory screens' drawables, by resource id.
 */
package app.bpa;

import com.brivitra.rover.R;

public final class BpaDrawables {
    private BpaDrawables() {
    }

    public static final int check_mark = R.drawable.bpa_check_mark;
    public static final int choice = R.drawable.followup_choice;
}
