/*
 * Layout resource ids of the care plan screens (the editable text view).
 */
package app.res;

import com.brivitra.rover.R;

public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int editable_text_view = R.layout.editable_text_view;
}
