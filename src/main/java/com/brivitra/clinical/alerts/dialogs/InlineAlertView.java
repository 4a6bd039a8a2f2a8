/*
 * Renders an alert block declared in XML, inside another layout. Severity and title are read from
 * styled attributes at construction, and the background is a border drawable whose stroke color
 * follows the severity. Once inflation finishes, a severity-specific header layout is inserted as
 * the first child and tagged, so later title changes can find it and update its text.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertColors;
import com.brivitra.clinical.alerts.StyleableIds;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;

/**
 * View that shows an alert inline, with a header and a border colored by severity.
 */

public class InlineAlertView extends LinearLayout {


    private String title;

    /**
     * Stays NotSpecified when no attributes are given or the stored value maps to no severity; it
     * picks both the border color and the header layout.
     */
    private AlertSeverity severity = AlertSeverity.NotSpecified;

    public InlineAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    /**
     * Critical and CriticalDose share the critical color; any severity not listed, including
     * NotSpecified, falls back to the notSpecified color.
     */
    public static int colorForSeverity(AlertSeverity severity, Resources resources) {
        switch (severity) {
            case CriticalDose:
            case Critical:
                return resources.getColor(AlertColors.critical);
            case Important:
                return resources.getColor(AlertColors.important);
            case VeryImportant:
                return resources.getColor(AlertColors.veryImportant);
            default:
                return resources.getColor(AlertColors.notSpecified);
        }
    }

    public void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIds, defStyleAttr, 0);
            // The header has not been added yet at this point, so setTitle only stores the title
            // here.
            setTitle(a.getString(StyleableIds.secondIndex));
            // An absent attribute defaults to NotSpecified's own value; a null from fromValue
            // leaves the field unchanged.
            AlertSeverity severity = AlertSeverity.fromValue(a.getInt(StyleableIds.firstIndex, AlertSeverity.NotSpecified.getValue()));
            if (severity != null) {
                this.severity = severity;
            }
            a.recycle();
        }
        BorderDrawable bd = new BorderDrawable(BorderDrawable.dpToPx(8, context.getResources()));
        bd.setStrokeWidth(BorderDrawable.dpToPx(3, context.getResources()));
        // The block-local severity is out of scope here, so this reads the field.
        bd.getStrokePaint().setColor(InlineAlertView.colorForSeverity(severity, context.getResources()));

        setBackground(bd);

    }

    public String getTitle() {
        return title;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so that full-width, wrap-height params can be set
        // before it is inserted at index 0, above any children declared in XML.
        View headerView = inflater.inflate(BaseAlert.getLayoutForSeverity(severity), this, false);
        headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerView.setTag("INLINE_ALERT_HEADER_VIEW");
        addView(headerView, 0);
    }

    public void setTitle(String title) {
        this.title = title;
        // Returns null before onFinishInflate has run; the found view is used as a TextView, so
        // the header layout's tagged view has to be a TextView.
        TextView textView = findViewWithTag("INLINE_ALERT_HEADER_VIEW");
        if (textView != null) {
            textView.setText(title);
        }
    }
}
