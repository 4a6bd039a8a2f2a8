/*
 * Theme attribute ids of the care plan screens (the editable text view's edit icon colour).
 */
package app.res;

import com.brivitra.rover.R;

public final class AttrRes {
    private AttrRes() {
    }

    public static final int edit_icon_color = R.attr.edit_icon_color;
}
