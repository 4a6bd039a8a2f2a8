/*
 * Builds a flowsheet row for one temperature reading, with a button that switches between English
 * and metric units and input styling that flags values outside the abnormal limits. inflateViews
 * must run first, since it creates the input, panel and toggle that every other method uses, and
 * it wires the toggle click and a text watcher to validateInput. refreshRow then sets the toggle
 * label, fills the field with enteredValue formatted in the selected unit, and sets the input
 * type, filters and allowed characters. getEnteredValue converts the typed text according to
 * selectedUnitFormat, and validateInput compares that result with abnormalLow and abnormalHigh.
 * getValueText and getDisplayValue format recordedValue in the default unit, and getDisplayValue
 * adds the alternate unit in parentheses when one is set.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.FlowsheetValueFormatter;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.TextInputFilter;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.text.ParseException;

public class TemperatureEntryView extends FlowsheetEntryRow {

    /**
     * Static, so every constructor overwrites these labels for all instances; refreshRow and the
     * toggle click read them to label the unit button.
     */
    private static String englishUnitLabel;
    private static String metricUnitLabel;

    private EditText valueInput;
    private Button unitToggleButton;
    /**
     * When this is null or UnitFormat.None, getDisplayValue shows only the primary unit.
     */
    private final UnitFormat alternateUnitFormat;
    private View panelView;

    public TemperatureEntryView(EntryCallback entryCallback, RowEntity row, ItemEntity item, UnitFormat defaultUnitFormat, ItemEntity recordedItem, int visibility, DateFormatter formatter, HaikuActivity context, boolean isEnabled, UnitFormat alternateUnitFormat) {
        super(entryCallback, row, item, defaultUnitFormat, recordedItem, visibility, formatter, context, isEnabled);

        this.alternateUnitFormat = alternateUnitFormat;
        englishUnitLabel = this.context.getString(FlowsheetsStrings.englishUnitLabel);
        metricUnitLabel = this.context.getString(FlowsheetsStrings.metricUnitLabel);
    }

    @Override
    public View getEntryView(boolean useSecondView) {
        return valueInput;
    }

    @Override
    public String getValueText() {
        // recordedValue goes through Double.parseDouble, so it must use "." as its separator;
        // empty or malformed text gives "".
        String recordedValueStr = formatWithPrimaryUnit(recordedValue);

        return FlowsheetValueFormatter.formatDisplay(defaultUnitFormat, recordedValueStr
                , ValueType.Temperature, unit, formatter, context);
    }

    /*
    Converts the typed value and normalises its decimal separator to ".".
     */
    @Override
    public String getEnteredValue() {
        // The typed text uses the locale's separator, which is why it goes through
        // formatter.parseNumber rather than Double.parseDouble; a ParseException yields "".
        String strVal = valueInput.getText().toString();

        if (!TextHelper.isEmptyText(strVal)) {
            try {
                Double value = formatter.parseNumber(strVal);

                // Swapping the locale separator for "." lets validateInput and getUnitLabel pass
                // this result straight to Double.parseDouble.
                return FlowsheetValueFormatter.formatTemperatureConverted(value, selectedUnitFormat
                        , FlowsheetValueFormatter.getUnitCode(ValueType.Temperature, decimalPlaces), formatter, context)
                        .replace(formatter.getDecimalSeparator(), ".");
            } catch (ParseException e) {
                return "";
            }
        }
        return "";
    }

    @Override
    public UnitFormat getSelectedUnitFormat() {
        // Any format that is not metric reports as English, so callers only ever see one of these
        // two values.
        if (selectedUnitFormat.isMetric()) {
            return UnitFormat.Metric;
        }
        else {
            return UnitFormat.English;
        }
    }

    @Override
    public ValueType getValueType() {
        return ValueType.Temperature;
    }

    @Override
    public String getDisplayValue() {
        String primaryValue = formatWithPrimaryUnit(recordedValue);

        String displayValue = FlowsheetValueFormatter.formatDisplay(defaultUnitFormat, primaryValue
                , ValueType.Temperature, unit, formatter, context);

        // Both null and None suppress the second unit; otherwise the result reads "primary
        // (alternate)", with each part formatted by formatDisplay in its own unit.
        if (alternateUnitFormat != null && alternateUnitFormat != UnitFormat.None)
        {
            String alternateValue = formatWithAlternateUnit(recordedValue);
            displayValue = String.format("%s (%s)", displayValue
                    , FlowsheetValueFormatter.formatDisplay(alternateUnitFormat, alternateValue, ValueType.Temperature, unit, formatter, context));
        }

        return displayValue;
    }

    private String formatWithPrimaryUnit(String valueStr) {
        return formatValueWithUnit(valueStr, defaultUnitFormat);
    }

    private String formatWithAlternateUnit(String valueStr)
    {
        return formatValueWithUnit(valueStr, alternateUnitFormat);
    }

    private String formatWithCurrentUnit(String valueStr)
    {
        return formatValueWithUnit(valueStr, selectedUnitFormat);
    }

    /**
     * The three wrappers above differ only in the unit format they pass. Parsing uses
     * Double.parseDouble, not the locale formatter, so valueStr must use "."; an empty or
     * unparsable value returns "".
     */
    private String formatValueWithUnit(String valueStr, UnitFormat unitFormat) {
        if (!TextHelper.isEmptyText(valueStr)) {
            try {
                Double value = Double.parseDouble(valueStr);

                return FlowsheetValueFormatter.formatValue(value, unitFormat, decimalPlaces, ValueType.Temperature, formatter, context);
            } catch (NumberFormatException e) {
                return "";
            }
        }
        return "";
    }

    @Override
    protected String getLowLimitText() {
        String lowText;
        // The four limit getters share this pattern. With metric selected, the raw limit goes
        // through formatTemperature with UnitFormat.English. Otherwise it is shown as
        // Double.toString, so 100.4 stays "100.4" with a "." in every locale.
        if (selectedUnitFormat.isMetric()) {
            lowText = FlowsheetValueFormatter.formatTemperature(abnormalLow, UnitFormat.English, formatter, context);
        }
        else {
            lowText = Double.toString(abnormalLow);
        }
        return FlowsheetValueFormatter.formatDisplay(selectedUnitFormat, lowText, getValueType(), unit, formatter, context);
    }

    @Override
    protected String getMaxValueText() {
        String hiText;

        if (selectedUnitFormat.isMetric()) {
            hiText = FlowsheetValueFormatter.formatTemperature(maxValue, UnitFormat.English, formatter, context);
        }
        else {
            hiText = Double.toString(maxValue);
        }

        return FlowsheetValueFormatter.formatDisplay(selectedUnitFormat, hiText, getValueType(), unit, formatter, context);
    }

    @Override
    protected String getMinValueText() {
        String loText;

        if (selectedUnitFormat.isMetric()) {
            loText = FlowsheetValueFormatter.formatTemperature(minValue, UnitFormat.English, formatter, context);
        }
        else {
            loText = Double.toString(minValue);
        }

        return FlowsheetValueFormatter.formatDisplay(selectedUnitFormat, loText, getValueType(), unit, formatter, context);
    }

    @Override
    protected String getHighLimitText() {
        String hiText;
        if (selectedUnitFormat.isMetric()) {
            hiText = FlowsheetValueFormatter.formatTemperature(abnormalHigh, UnitFormat.English, formatter, context);
        }
        else {
            hiText = Double.toString(abnormalHigh);
        }
        return FlowsheetValueFormatter.formatDisplay(selectedUnitFormat, hiText, getValueType(), unit, formatter, context);
    }

    @Override
    protected String getUnitLabel() {
        // getEnteredValue returns "" for empty or unparsable input; Double.parseDouble then throws
        // NumberFormatException, which makes this return "".
        String strVal = getEnteredValue();

        try {
            Double value = Double.parseDouble(strVal);
            String formattedValue;

            if (selectedUnitFormat.isMetric()) {
                formattedValue = FlowsheetValueFormatter.formatTemperature(value, UnitFormat.English, formatter, context);
            } else {
                // Unlike the limit getters, this branch converts "." back to the locale separator
                // before formatting.
                formattedValue = Double.toString(value).replace(".", formatter.getDecimalSeparator());
            }

            return FlowsheetValueFormatter.formatDisplay(selectedUnitFormat, formattedValue, getValueType(), unit, formatter, context);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    @Override
    public void expand() {
        super.expand();
        // The keyboard is hidden after super.expand(), and the limit views are then bound to the
        // value converted to the current unit.
        hideSoftInput();
        bindLimitViews(getEnteredValue());
    }

    @Override
    protected void markSignificant() {
        super.markSignificant();
        panelView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshRow() {
        // The toggle label is set before super.refreshRow(), and enteredValue is read only after
        // that call.
        if (selectedUnitFormat.isMetric()) {
            unitToggleButton.setText(metricUnitLabel);
        }
        else {
            unitToggleButton.setText(englishUnitLabel);
        }

        super.refreshRow();

        String displayValue = formatWithCurrentUnit(enteredValue);

        // Only digits and the locale separator are allowed; the minus sign and the signed flag are
        // added only when minValue is below zero. For example, with minValue -10 and a "."
        // separator, the allowed characters are "1234567890.-".
        String validDigits = "1234567890" + formatter.getDecimalSeparator();
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

        if (minValue < 0) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
            validDigits += "-";
        }

        valueInput.setInputType(inputType);
        // The text is set before the filters are replaced, so displayValue passes only through
        // filters left from an earlier refresh.
        valueInput.setText(displayValue);
        valueInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(context.getResources().getInteger(LayoutIds.layoutResId)),
                new NumericInputFilter(),
                new DecimalPlacesFilter(decimalPlaces),
                new TextInputFilter(context)
        });
        valueInput.setKeyListener(DigitsKeyListener.getInstance(validDigits));
        // Restyles the field for the text just set, using the current unit and limits.
        validateInput();
    }

    @Override
    protected void clearSignificance() {
        super.clearSignificance();
        panelView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void inflateViews(LayoutInflater inflater, FrameLayout frameTopper, FrameLayout frameExpanded) {
        super.inflateViews(inflater, frameTopper, frameExpanded);

        FrameLayout editorFrame = frameTopper.findViewById(ViewIds.editorFrame);

        inflater.inflate(LayoutIds2.temperatureEntry, editorFrame);

        panelView = editorFrame.findViewById(ViewIds.temperaturePanel);
        valueInput = (EditText) editorFrame.findViewById(ViewIds.temperatureInput);
        valueInput.setOnFocusChangeListener(this);
        unitToggleButton = editorFrame.findViewById(ViewIds.unitToggleButton);
        // Index 2 of getCompoundDrawables is the right-hand drawable. mutate() gives this button
        // its own drawable state, so the tint does not reach other views that load the same
        // resource.
        Drawable drawable = unitToggleButton.getCompoundDrawables()[2];
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(context.getResources().getColor(ColorHighlightRes.unitToggleTint), PorterDuff.Mode.SRC_ATOP);
        }

        unitToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueInput.requestFocus();
                // collapseEditor here also shows the keyboard, because this class overrides it to
                // call showKeyboardFor.
                collapseEditor(valueInput);
                // Only the unit changes; the typed text stays the same, so the same digits are now
                // read in the other unit by getEnteredValue and validateInput.
                if (!selectedUnitFormat.isMetric()) {
                    // Switch to Metric

                    selectedUnitFormat = UnitFormat.Metric;
                    unitToggleButton.setText(metricUnitLabel);
                }
                else {
                    // Switch to English

                    selectedUnitFormat = UnitFormat.English;
                    unitToggleButton.setText(englishUnitLabel);
                }

                // Decimal places follow the new unit before revalidation, since getEnteredValue
                // formats with decimalPlaces.
                updateDecimalPlaces(selectedUnitFormat);
                validateInput();
            }
        });

        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the setText in refreshRow, so abnormal and the
                // label style always match the current text.
                validateInput();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        // Only the temperature input gaining focus opens the editor and keyboard; losing focus is
        // left to the superclass.
        if (v.getId() == ViewIds.temperatureInput) {
            if (hasFocus) {
                collapseEditor(v);
            }
        }
    }

    @Override
    public void showDefaultFocus() {
        // Posting defers the focus, caret and editor changes to a later pass of the view's
        // UI-thread queue.
        valueInput.post(new Runnable() {
            @Override
            public void run() {
                valueInput.requestFocus();
                // Places the caret after the last character.
                valueInput.setSelection(valueInput.length());
                collapseEditor(valueInput);
            }
        });
    }

    @Override
    public void collapseEditor(View v) {
        super.collapseEditor(v);

        showKeyboardFor(v);
    }

    private void validateInput() {
        // Empty or unparsable input counts as normal. Otherwise the converted value is compared
        // with the limits; for example, with abnormalHigh 100.4, an entry that converts to 101.0
        // sets abnormal to true.
        if (TextHelper.isEmptyText(getEnteredValue())) {
            styleNormalLabel(valueInput);
            abnormal = false;
        }
        else {
            Double value = Double.parseDouble(getEnteredValue());
            if (value > abnormalHigh || value < abnormalLow) {
                styleAbnormalLabel(valueInput);
                abnormal = true;
            }
            else {
                styleNormalLabel(valueInput);
                abnormal = false;
            }
        }
    }
}
