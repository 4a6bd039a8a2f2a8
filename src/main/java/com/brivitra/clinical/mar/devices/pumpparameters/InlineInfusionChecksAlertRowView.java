/*
 * Shows one labelled row of an inline alert: a title, a value, and optional highlighting of the
 * value. The constructor reads title, value and highlighted from XML attributes into fields.
 * onFinishInflate then inflates the child layout into this LinearLayout and replays those fields
 * through the setters. Each setter both stores its field and updates a child TextView, so setters
 * may only be called once onFinishInflate has inflated the children they look up.
 */
package com.brivitra.clinical.mar.devices.pumpparameters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.mar.AdminReferenceFragments;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.ResourceIds;

import androidx.appcompat.widget.ThemeUtils;

/**
 * @description View for showing rows for row views inside of the {@link InlineInfusionChecksAlertView}.
 */
public class InlineInfusionChecksAlertRowView extends LinearLayout {
    /**
     * Hold the attribute values until the child views exist, and then stay in step with what the
     * setters last showed.
     */
    private String title;
    private String value;
    private boolean highlighted;

    /**
     * Delegates with a defStyleAttr of 0, so no default style attribute is used when reading
     * attributes.
     */
    public InlineInfusionChecksAlertRowView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public String getTitle() {
        return this.title;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Inflate the layout xml after construction.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this as root attaches the row's children directly to this view; it must
        // come before the setters below, which look those children up.
        LayoutInflater.from(this.getContext()).inflate(MarLayouts.inline_infusion_checks_alert_row, this);
        // Replays the values captured in the constructor, which ran before these TextViews
        // existed.
        this.setTitle(this.title);
        this.setValue(this.value);
        this.setHighlighted(this.highlighted);
    }

    /**
     * Set whether the value is highlighted or not.
     *
     * @param value Whether or not the value should be highlighted.
     */
    public void setHighlighted(final boolean value) {
        this.highlighted = value;
        TextView textView = (TextView)this.findViewById(MarIds.inline_infusion_checks_alert_row_value);
        if(value) {
            // Passing the current typeface keeps its family while only the weight switches between
            // bold and normal.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setTextColor(getContext().getResources().getColor(AdminReferenceFragments.inline_alert_highlighted_value));
        } else {
            textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
            textView.setTextColor(ThemeUtils.getThemeAttrColor(this.getContext(), MarColorIds.inline_alert_value_text_color));
        }
    }

    /**
     * Set the text of the title.
     *
     * @param value The new title.
     */
    public void setTitle(final String value) {
        this.title = value;
        ((TextView)this.findViewById(MarIds.inline_infusion_checks_alert_row_title)).setText(value);
    }

    /**
     * Set the text of the value.
     *
     * @param value The new value.
     */
    public void setValue(final String value) {
        this.value = value;
        ((TextView)this.findViewById(MarIds.inline_infusion_checks_alert_row_value)).setText(value);
    }

    public InlineInfusionChecksAlertRowView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //if there is no attrs then we just need to leave this class as all nulls
        if(attrs != null) {
            // Missing attributes come back as null strings and highlighted falls back to false, so
            // a row declared without attributes starts empty and unhighlighted.
            final TypedArray arr = context.obtainStyledAttributes(attrs, ResourceIds.InlineInfusionChecksAlertRowView, defStyleAttr, 0);
            this.title = arr.getString(ResourceIds.InlineInfusionChecksAlertRowView_title);
            this.value = arr.getString(ResourceIds.InlineInfusionChecksAlertRowView_value);
            this.highlighted = arr.getBoolean(ResourceIds.InlineInfusionChecksAlertRowView_highlighted, false);
            // The TypedArray is recycled only after all three reads, since it must not be used
            // once recycled.
            arr.recycle();
        }
    }
}
