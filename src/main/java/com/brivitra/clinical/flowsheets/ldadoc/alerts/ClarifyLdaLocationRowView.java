/*
 * A list row that acts as a Checkable. It keeps its own checked flag, copies it onto the child
 * check box and changes the row background to show whether it is selected. The child views are
 * looked up by id on every call, so the row's layout must contain those ids before the getters or
 * setChecked run.
 */
package com.brivitra.clinical.flowsheets.ldadoc.alerts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.ViewIds;

import androidx.appcompat.widget.ThemeUtils;

public class ClarifyLdaLocationRowView extends LinearLayout implements Checkable {

    private boolean checked;

    public ClarifyLdaLocationRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox getCheckBox() {
        return (CheckBox) findViewById(ViewIds.lda_location_checkbox);
    }

    public TextView getTextView() {
        return (TextView) findViewById(ViewIds.lda_location_text);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;
        getCheckBox().setChecked(checked);
        if (checked) {
            setBackground(new ColorDrawable(ThemeUtils.getThemeAttrColor(getContext(), ColorRes.selected_row_background)));
        } else {
            setBackground(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public void toggle() {
        // Toggling goes through setChecked, so the check box and the background always follow the
        // flag.
        final boolean checked = isChecked();
        setChecked(!checked);
    }
}
