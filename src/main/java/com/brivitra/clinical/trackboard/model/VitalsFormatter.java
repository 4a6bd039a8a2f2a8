/*
 * Shows a patient's vitals in a row's vitals line, one after the other; the line is hidden when
 * there are none.
 */
package com.brivitra.clinical.trackboard.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public final class VitalsFormatter {
    public static final VitalsFormatter Companion = new VitalsFormatter();

    private VitalsFormatter() {
    }

    public void showVitals(List<String> vitals, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(TextUtils.join("  ", vitals));
            view.setVisibility(vitals.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
