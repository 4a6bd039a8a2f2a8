/*
 * Holds one compile-time int constant, inlined into each class reading it.
 */
package app.barcode.scan;

import com.brivitra.rover.R;

public final class StyleIds {
    public static final int styleId=2131952488;
    public static final int picker_dialog_theme = R.style.picker_dialog_theme;
}
