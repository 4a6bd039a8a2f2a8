/*
 * A colour the server sends for display (status and hold colours): an ARGB value that converts
 * to the entity's int, to an Android colour and to a CSS colour for report pages.
 */
package com.brivitra.haiku.communication.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class ColorValue implements Serializable {
    private final int color;

    public ColorValue(int color) {
        this.color = color;
    }

    /** "#RRGGBB" or "#AARRGGBB"; an empty value is transparent. */
    public static ColorValue fromString(String value) {
        return new ColorValue(TextUtils.isEmpty(value) ? Color.TRANSPARENT : Color.parseColor(value));
    }

    public int toColor() {
        return color;
    }

    public int toEntityValue() {
        return color;
    }

    public String toCssColor() {
        return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", Color.red(color), Color.green(color), Color.blue(color),
                Color.alpha(color) / 255f);
    }
}
