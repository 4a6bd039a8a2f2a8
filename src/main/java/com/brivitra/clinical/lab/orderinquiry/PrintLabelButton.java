/*
 * A clickable frame that inflates its own print-label layout and keeps the inner label's enabled
 * state in step with its own, so the label can show a disabled look whenever the button is
 * disabled.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resource.ids.AppColors;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStyles;

import app.core.graphics.ColorUtils;

public class PrintLabelButton extends FrameLayout
{
    private TextView label;

    public PrintLabelButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, AppStyles.print_label_button_style);
    }

    /**
     * Inflates into this view itself, then makes the frame clickable and focusable because the
     * frame, not the label, takes the touches; the background color comes from a theme attribute.
     */
    private void initView(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppLayouts.print_label_button,this);
        label = findViewById(AppIds.print_label_text);

        this.setClickable(true);
        this.setFocusable(true);

        this.setBackgroundColor(ColorUtils.getColorFromAttribute(context, AppColors.print_label_button_background));
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        label.setEnabled(enabled);
    }

    public PrintLabelButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }
}
