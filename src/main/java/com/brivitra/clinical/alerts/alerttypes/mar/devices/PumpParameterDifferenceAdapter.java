/*
 * Feeds a list view with one row per PumpParameterDifference, showing a label plus the pump's
 * value and the value named by epicView for one parameter. getView inflates or reuses a row,
 * caches its four text views in a ViewHolder, and hands the item to bindDifference, which chooses
 * between plain string values and numeric values with units. Numeric values are normalised by a US
 * DecimalFormat and localised through MeasurableLocalizer in setMeasurableText. Wherever the item
 * flags a value or unit difference, the text is passed through highlight and rendered as HTML.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.alerts.AlertLayouts;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.model.CategoryValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PumpParameterDifferenceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Backing array that getItem and getCount read directly, with list positions used as indexes.
     */
    private final PumpParameterDifference[] differences;
    /**
     * Handed to a new MeasurableLocalizer each time a numeric value is formatted.
     */
    private final DateFormatter infrastructure;

    public PumpParameterDifferenceAdapter(Context context, DateFormatter dateFormatter, PumpParameterDifference[] differences) {
        this.context = context;
        this.infrastructure = dateFormatter;
        this.differences = differences;
    }

    // Wraps the escaped text in red font markup.
    private String highlight(String str) {
        return "<font color=#C80000>" + TextUtils.htmlEncode(str) + "</font>";
    }

    /**
     * Strings are used only when both numeric values are null; if either number exists, the
     * numeric path runs and the side with a null number is shown empty.
     */
    private void bindDifference(PumpParameterDifference pumpParameterDifference, TextView epicView, TextView pumpView) {
        if (pumpParameterDifference.getPumpNumericValue() == null && pumpParameterDifference.getEpicNumericValue() == null) {
            if (TextUtils.isEmpty(pumpParameterDifference.getPumpStringValue()) && TextUtils.isEmpty(pumpParameterDifference.getEpicStringValue())) {
                // Both strings are null or empty, so both views are cleared.
                pumpView.setText("");
                epicView.setText("");
                return;
            }
            String str = "";
            // A null string on either side becomes an empty string, so highlight and setText never
            // receive null.
            String pumpStringValue = pumpParameterDifference.getPumpStringValue() != null ? pumpParameterDifference.getPumpStringValue() : str;
            if (pumpParameterDifference.getEpicStringValue() != null) {
                str = pumpParameterDifference.getEpicStringValue();
            }
            // The value-different flag highlights both sides together, not only the side that
            // changed.
            if (pumpParameterDifference.getIsValueDifferent()) {
                pumpView.setText(Html.fromHtml(highlight(pumpStringValue)));
                epicView.setText(Html.fromHtml(highlight(str)));
                return;
            }
            pumpView.setText(pumpStringValue);
            epicView.setText(str);
            return;
        }
        // The pattern drops trailing zeros and keeps at most eight decimals, and Locale.US fixes
        // '.' as the separator: 12.50 becomes "12.5" and 3.0 becomes "3".
        DecimalFormat decimalFormat = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US));
        // A side without a number passes a null measurable, which setMeasurableText turns into
        // empty text; each side carries its own unit.
        setMeasurableText(pumpView, pumpParameterDifference.getPumpNumericValue() != null ? new CategoryMeasurable(decimalFormat.format(pumpParameterDifference.getPumpNumericValue()), CategoryValue.from(pumpParameterDifference.getPumpValueUnit())) : null, pumpParameterDifference);
        setMeasurableText(epicView, pumpParameterDifference.getEpicNumericValue() != null ? new CategoryMeasurable(decimalFormat.format(pumpParameterDifference.getEpicNumericValue()), CategoryValue.from(pumpParameterDifference.getEpicValueUnit())) : null, pumpParameterDifference);
    }

    /**
     * Builds HTML for one side: the localised number, highlighted when the value differs, then a
     * space and the unit, highlighted only when the unit differs. Example: 12.5 with unit mL/hr
     * and only the unit flag set gives "12.5 " followed by the highlighted unit. An empty
     * formatted number drops the unit as well.
     */
    private void setMeasurableText(TextView textView, CategoryMeasurable categoryMeasurable, PumpParameterDifference pumpParameterDifference) {
        StringBuilder sb = new StringBuilder();
        if (categoryMeasurable != null) {
            String formattedNumeric = new MeasurableLocalizer(this.infrastructure).getFormattedNumeric(categoryMeasurable);
            if (!TextUtils.isEmpty(formattedNumeric)) {
                if (pumpParameterDifference.getIsValueDifferent()) {
                    formattedNumeric = highlight(formattedNumeric);
                }
                sb.append(formattedNumeric);
                if (!TextUtils.isEmpty(categoryMeasurable.getUnit())) {
                    String unit = pumpParameterDifference.getIsValueUnitDifferent() ? highlight(categoryMeasurable.getUnit()) : categoryMeasurable.getUnit();
                    sb.append(" ");
                    sb.append(unit);
                }
            }
        }
        // Setting text even from an empty builder clears anything left from a recycled row.
        textView.setText(Html.fromHtml(sb.toString()));
    }

    @Override
    public PumpParameterDifference getItem(int i) {
        return this.differences[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids match items only while the array contents stay
        // the same.
        return (long) i;
    }

    @Override
    public int getCount() {
        return this.differences.length;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available; a new row is inflated without attaching
        // it, and its holder is stored as the tag so later reuse skips the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(AlertLayouts.pumpParameterDifferenceRow, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PumpParameterDifference item = getItem(i);
        // The label follows the same value-different flag as the values, so a differing row is
        // marked in all three places.
        if (item.getIsValueDifferent()) {
            viewHolder.label.setText(Html.fromHtml(highlight(item.getLabel())));
        } else {
            viewHolder.label.setText(item.getLabel());
        }
        viewHolder.equivalenceIndicator.setVisibility(item.getIsEquivalent() ? View.VISIBLE : View.GONE);
        // Argument order matches bindDifference's (epicView, pumpView) parameters; swapping them
        // would show each value in the other column.
        bindDifference(item, viewHolder.epicValue, viewHolder.pumpValue);
        return view;
    }

    private class ViewHolder {
        public final TextView equivalenceIndicator;
        public final TextView epicValue;
        public final TextView label;
        public final TextView pumpValue;

        ViewHolder(View view) {
            this.label = (TextView) view.findViewById(AlertIds.parameterLabel);
            this.equivalenceIndicator = (TextView) view.findViewById(AlertIds.equivalenceIndicator);
            this.epicValue = (TextView) view.findViewById(AlertIds.epicValue);
            this.pumpValue = (TextView) view.findViewById(AlertIds.pumpValue);
        }
    }
}
