/*
 * Drives a flowsheet row that takes one number in a single edit text. inflateViews creates the
 * field and a watcher that flips the abnormal styling whenever the parsed text crosses the
 * abnormal limits. refreshRow then sets the allowed keys, input type and filters from
 * decimalPlaces and minValue, and prefills the text from the stored number. getEnteredValue parses
 * the locale text back into a plain string. inflateViews must run before any other method here,
 * because it assigns the edit text and status view.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brivitra.clinical.flowsheets.FlowsheetValueFormatter;
import com.brivitra.clinical.flowsheets.LayoutIds;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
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
import java.util.Arrays;

public class NumericDataEntry extends FlowsheetEntryRow {

    /**
     * The status view indicating the change significance.
     */
    private View statusView;

    /**
     * The entry edit text.
     */
    private EditText valueEditText;

    /**
     * Constructs a numeric data entry row.
     *
     * @param entryCallback the save/cancel callback
     * @param entity        the row entity being entered
     * @param itemEntity    the item entity associated with the row
     * @param format        the unit format
     * @param recordedValue the representation of the recorded value
     * @param decimalPlaces the number of decimal places allowed for the input value
     * @param cont          the Haiku activity
     * @param significant   the indication of the significance for the value
     */
    public NumericDataEntry(EntryCallback entryCallback, RowEntity entity, ItemEntity itemEntity, UnitFormat format, ItemEntity recordedValue, int decimalPlaces, DateFormatter formatter, HaikuActivity cont, boolean significant) {
        super(entryCallback, entity, itemEntity, format, recordedValue, decimalPlaces, formatter, cont, significant);
    }

    /**
     * Gets the instance's raw value text.
     *
     * @return the raw value text
     */
    @Override
    public String getValueText() {
        // recordedValue must be period-form text that Double.parseDouble accepts.
        Double value = Double.parseDouble(recordedValue);

        String formatted = formatter.formatWithPlaces(value, false, decimalPlaces);
        String unitsFormatted;
        if (!TextHelper.isEmptyText(unit))
            unitsFormatted = String.format("%s %s", formatted, unit);
        else
            unitsFormatted = formatted;

        // Periods become the formatter's decimal separator, so "37.5 C" shows as "37,5 C" where
        // that separator is a comma.
        unitsFormatted = unitsFormatted.replace(".", formatter.decimalSeparator());

        return unitsFormatted;
    }

    /**
     * Gets the instance's low limit value text.
     *
     * @return the low limit value text
     */
    @Override
    protected String getLowLimitText() {
        // Every limit text follows the same rule: the number rounded to decimalPlaces, followed by
        // a space and the unit only when a unit is present.
        String formatted = formatter.formatWithPlaces(abnormalLow, false, decimalPlaces);
        if (TextHelper.isEmptyText(unit))
            return formatted;

        return String.format("%s %s", formatted, unit);
    }

    /**
     * Gets the instance's high limit value text.
     *
     * @return the high limit value text
     */
    @Override
    protected String getHighLimitText() {
        String formatted = formatter.formatWithPlaces(abnormalHigh, false, decimalPlaces);
        if (TextHelper.isEmptyText(unit))
            return formatted;

        return String.format("%s %s", formatted, unit);
    }

    /**
     * Gets the instance's maximum value text.
     *
     * @return the maximum value text
     */
    @Override
    protected String getMaxValueText() {
        String formatted = formatter.formatWithPlaces(maxValue, false, decimalPlaces);
        if (TextHelper.isEmptyText(unit))
            return formatted;

        return String.format("%s %s", formatted, unit);
    }

    /**
     * Gets the instance's minimum value text.
     *
     * @return the minimum value text
     */
    @Override
    protected String getMinValueText() {
        String formatted = formatter.formatWithPlaces(minValue, false, decimalPlaces);
        if (TextHelper.isEmptyText(unit))
            return formatted;

        return String.format("%s %s", formatted, unit);
    }

    /**
     * Gets the instance's unit label text.
     *
     * @return the unit label text
     */
    @Override
    protected String getUnitLabel() {
        // Reads the raw field text, not getEnteredValue. Empty text and NumberFormatException both
        // lead to "", while a ParseException gives the invalid-value label.
        String textValue = valueEditText.getText().toString();
        if (!TextHelper.isEmptyText(textValue)) {
            try {
                Double value = formatter.parse(textValue);
                String formatted = formatter.formatWithPlaces(value, false, decimalPlaces);

                if (TextHelper.isEmptyText(unit))
                    return formatted;

                return String.format("%s %s", formatted, unit);
            } catch (NumberFormatException ex) {
            } catch (ParseException e) {
                return context.getString(FlowsheetsStrings.invalidValueLabel);
            }
        }

        return "";
    }

    /**
     * Returns the current edit text selection based on the input layout.
     *
     * @return the current edit text
     */
    @Override
    public View getEntryView(boolean editMode) {
        // The edit mode flag makes no difference, because this row has only one input.
        return valueEditText;
    }

    /**
     * Returns the entered value.
     *
     * @return the entered value
     */
    @Override
    public String getEnteredValue() {
        try {
            // The locale text is parsed, then written as a plain string using the unit code for a
            // numeric value with decimalPlaces. Any text the formatter rejects yields "".
            Double value = formatter.parse(valueEditText.getText().toString());
            return FlowsheetValueFormatter.toPlainString(value, FlowsheetValueFormatter.getUnitCode(ValueType.Numeric, decimalPlaces));
        }
        catch (ParseException e) {
        }

        return "";
    }

    /**
     * Expands the row.
     */
    @Override
    public void expand() {
        super.expand();

        updateRowInfoText();

        // The limit views get the raw field text, not the parsed and reformatted value.
        bindLimitViews(valueEditText.getText().toString());
    }

    /**
     * Marks the value as significant.
     */
    @Override
    protected void markSignificant() {
        super.markSignificant();
        // statusView is looked up in inflateViews, so that must have run first.
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the data entry viewholder based on the entry attributes.
     */
    @Override
    public void refreshRow() {
        super.refreshRow();

        String digits = "1234567890";
        int inputType = InputType.TYPE_CLASS_NUMBER;
        // For example, decimalPlaces 2 and minValue -10 give a number type with decimal and signed
        // flags, and keys for digits, the separator and "-". With decimalPlaces 0, no separator
        // key is offered, so only whole numbers can be typed.
        if (decimalPlaces > 0) {
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            digits += formatter.decimalSeparator();
        }

        if (minValue < 0) {
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            digits += "-";
        }

        valueEditText.setInputType(inputType);

        String field = new String();
        // The prefill comes from the base row's enteredNumeric, and only when enteredValue is not
        // blank.
        if (!TextHelper.isEmptyText(enteredValue))
            field = formatter.formatWithPlaces(enteredNumeric, false, decimalPlaces);

        // The text is set before this call's filters are installed. Setting it fires the watcher,
        // which brings the abnormal styling in line with the prefilled value.
        valueEditText.setText(field);

        // The filters apply in order: a length cap from an integer resource, a numeric check, a
        // decimal-places limit, and finally the context filter appended through Arrays.copyOf.
        InputFilter[] filters = new InputFilter[3];
        filters[0] = new InputFilter.LengthFilter(context.getResources().getInteger(LayoutIds.layoutResId));
        filters[1] = new NumericInputFilter();
        filters[2] = new DecimalPlacesFilter(decimalPlaces);

        InputFilter contextFilter = new TextInputFilter(context);

        filters = Arrays.copyOf(filters, filters.length + 1);
        filters[filters.length - 1] = contextFilter;

        valueEditText.setFilters(filters);

        DigitsKeyListener listener = DigitsKeyListener.getInstance(digits);
        valueEditText.setKeyListener(listener);

        // Only the abnormal style is applied here. A return to normal is left to the text watcher,
        // which clears the style when the flag flips.
        if (abnormal)
            styleAbnormalLabel(valueEditText);
    }

    /**
     * Gets the value type.
     *
     * @return the value type
     */
    @Override
    public ValueType getValueType() {
        return ValueType.Numeric;
    }

    /**
     * Unmarks the significant state on the associated data entry viewholder.
     */
    @Override
    protected void clearSignificance() {
        super.clearSignificance();

        statusView.setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the row display and entry views.
     *
     * @param inflater      the inflater
     * @param displayLayout the parent inflation layout for the row display
     * @param entryLayout   the parent inflation layout for the row entry
     */
    @Override
    public void inflateViews(LayoutInflater inflater, FrameLayout displayLayout, FrameLayout entryLayout) {
        super.inflateViews(inflater, displayLayout, entryLayout);

        // The edit text lives inside the display layout's entry container; the entryLayout
        // parameter is not used for it.
        FrameLayout coreLayout = (FrameLayout) displayLayout.findViewById(ViewIds.entryContainer);
        inflater.inflate(LayoutIds2.numericEntry, coreLayout);

        statusView = coreLayout.findViewById(ViewIds.statusIndicator);

        valueEditText = (EditText) coreLayout.findViewById(ViewIds.numericValueInput);
        // Focus events go to onFocusChange, which shows the keyboard.
        valueEditText.setOnFocusChangeListener(this);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String input = s.toString();
                // Clearing the field always returns it to normal styling.
                if (TextHelper.isEmptyText(input)) {
                    if (abnormal) {
                        styleNormalLabel(valueEditText);
                        abnormal = false;
                    }
                } else {
                    try {
                        // flag the value when it falls outside the abnormal limits
                        double value = formatter.parseLocale(s.toString(), false);
                        if (value > abnormalHigh || value < abnormalLow) {
                            if (!abnormal) {
                                styleAbnormalLabel(valueEditText);
                                abnormal = true;
                            }
                        } else if (abnormal) {
                            styleNormalLabel(valueEditText);
                            abnormal = false;
                        }
                    } catch (ParseException e) {
                    }
                }
            }
        };

        valueEditText.addTextChangedListener(watcher);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        // The keyboard is only reopened when the value field gains focus.
        if (v.getId() == ViewIds.numericValueInput && hasFocus)
            collapseEditor(v);
    }

    /**
     * Shows a default focus to the data entry viewholder.
     */
    @Override
    public void showDefaultFocus() {
        // Posted to the view's queue, so focus, caret and keyboard are applied on a later pass of
        // the UI thread.
        valueEditText.post(new Runnable() {
            @Override
            public void run() {
                valueEditText.requestFocus();

                valueEditText.setSelection(valueEditText.length());

                collapseEditor(valueEditText);
            }
        });
    }

    /**
     * Handles the editor view which has initiated the action and shows the keyboard for it.
     *
     * @param view the focused editor
     */
    @Override
    public void collapseEditor(View view) {
        super.collapseEditor(view);

        // The keyboard is shown only after the base handling of the editor has run.
        showKeyboardFor(view);
    }

}
