/*
 * Drives a flowsheet row whose value is typed as two numbers, a primary and an optional secondary,
 * next to a unit spinner. The two texts are joined as "primary/secondary" and handed to the
 * subclass's normalizeValue, which turns them into one numeric string; that string is checked
 * against the abnormal and min/max limits and returned as the entered value. inflateViews builds
 * the spinner and input containers, and refreshRow then runs prepareUnits, setupInputs and
 * populateFields. A unit change re-runs setupInputs. Text watchers on both inputs recompute the
 * shared abnormal flag and restyle both fields.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.FlowsheetValueFormatter;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.TextInputFilter;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;

import java.text.ParseException;

/**
 * Subclasses supply a pair of conversions. formatValue must return text with at most one "/",
 * whose parts the formatter can parse. normalizeValue must turn "a/b" text into a string that
 * Double.parseDouble accepts once the locale separator becomes a period.
 */
public abstract class AbstractFractionEntry extends FlowsheetEntryRow {

    /**
     * The container of the primary fraction input.
     */
    private ViewGroup primaryContainer;

    /**
     * The container of the secondary fraction input.
     */
    private ViewGroup secondaryContainer;

    /**
     * The edit text for the primary fraction input.
     */
    private EditText primaryEditText;

    /**
     * The edit text for the secondary fraction input.
     */
    private EditText secondaryEditText;

    /**
     * The text watcher currently attached to the primary fraction input.
     */
    private TextWatcher primaryWatcher;

    /**
     * The text watcher currently attached to the secondary fraction input.
     */
    private TextWatcher secondaryWatcher;

    /**
     * The view indicating the significance of the primary fraction input value.
     */
    private View statusView;

    /**
     * The view indicating the significance of the secondary fraction input value.
     */
    private View extraStatusView;

    /**
     * The unit selection spinner.
     */
    private Spinner unitSpinner;

    /**
     * The unit selection adapter.
     */
    private ArrayAdapter<String> unitAdapter;

    /**
     * The main content layout.
     */
    private FrameLayout entryLayout;

    /**
     * Additional unit format shown alongside the display value.
     */
    private final UnitFormat unitFormat;

    /**
     * The current unit format selection.
     */
    protected String selectedUnit;

    /**
     * Constructs a numeric data entry row for fractional values.
     *
     * @param callback      the save/cancel callback
     * @param entity        the row entity being entered
     * @param itemEntity    the item entity associated with the row
     * @param format        the unit format to be used by row display
     * @param recordedValue the entered value
     * @param decimalPlaces the number of decimal places allowed for the input value
     * @param formatter     the value formatter
     * @param cont          the Haiku activity
     * @param significant   the value significance
     * @param inputFormat   an additional unit format shown alongside the display value
     */
    protected AbstractFractionEntry(EntryCallback callback, RowEntity entity, ItemEntity itemEntity, UnitFormat format, ItemEntity recordedValue, int decimalPlaces, DateFormatter formatter, HaikuActivity cont, boolean significant, UnitFormat inputFormat) {
        // Everything except inputFormat goes to the base row. inputFormat is kept only for the
        // extra parenthesized rendering in getDisplayValue.
        super(callback, entity, itemEntity, format, recordedValue, decimalPlaces, formatter, cont, significant);
        
        // May be null or UnitFormat.None; getDisplayValue treats both as "no extra rendering".
        this.unitFormat = inputFormat;
    }

    /**
     * Sets up the unit and the fractional data input layout.
     */
    private void setupInputs() {

        // On the first call from refreshRow, primaryEditText is still null because it is only
        // looked up further down, so nothing is cleared. On a unit switch, the visible inputs are
        // emptied, which drops whatever was typed.
        if (primaryContainer.getVisibility() == View.VISIBLE && primaryEditText != null)
            primaryEditText.setText("");

        if (secondaryContainer.getVisibility() == View.VISIBLE && secondaryEditText != null)
            secondaryEditText.setText("");

        // Runs before any filter is built, because the filters below read decimalPlaces and the
        // selected format.
        updateDecimalPlaces(getSelectedFormat());

        // In two-input mode the secondary input takes decimals, while the primary is set up
        // further down to take whole numbers only.
        if (isSecondaryEnabled()) {
            primaryContainer.setVisibility(View.VISIBLE);
            secondaryContainer.setVisibility(View.VISIBLE);

            // extraStatusView is only ever assigned here, so it stays null for rows that never
            // enable the secondary input; markSignificant and clearSignificance check for that.
            extraStatusView = entryLayout.findViewById(ViewIds.secondaryStatusIndicator);

            secondaryEditText = (EditText) entryLayout.findViewById(ViewIds.secondaryValueInput);
            secondaryEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            // Android applies filters in array order, so MinValueFilter sees the raw change first.
            // With a limit of 12, typing "5" after "1" previews "15" and is dropped.
            InputFilter[] filters = new InputFilter[4];
            filters[0] = new MinValueFilter(getMinimumValue());
            filters[1] = new NumericInputFilter();
            filters[2] = new DecimalPlacesFilter(decimalPlaces);
            filters[3] = new TextInputFilter(context);

            secondaryEditText.setFilters(filters);

            // The keys allowed are digits plus the formatter's decimal separator, so a comma
            // locale can type "5,5". No minus key is offered, so negative values can't be typed
            // here.
            String digits = "1234567890";
            digits += formatter.decimalSeparator();

            DigitsKeyListener keyListener = DigitsKeyListener.getInstance(digits);
            secondaryEditText.setKeyListener(keyListener);

            // Focus events go to onFocusChange, which reopens the keyboard for this field.
            secondaryEditText.setOnFocusChangeListener(this);

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Both inputs empty means normal without any parsing. Any other state
                    // re-evaluates the whole fraction, so editing either field rechecks both
                    // together.
                    if (secondaryEditText != null && secondaryEditText.length() == 0 && primaryEditText.length() == 0)
                        abnormal = false;
                    else
                        abnormal = isOutOfRange();

                    // Restyles both inputs with the same verdict, so they never disagree in color.
                    applyValidity(abnormal);
                }
            };
            secondaryEditText.removeTextChangedListener(secondaryWatcher);
            secondaryWatcher = watcher;
            secondaryEditText.addTextChangedListener(watcher);
        } else {
            // With the secondary input disabled, the field is nulled. Every later use then guards
            // on secondaryEditText being non-null or on isSecondaryEnabled.
            secondaryContainer.setVisibility(View.GONE);
            secondaryEditText = null;
        }

        // Looked up by id on every call, so each run configures the same view again rather than a
        // new one.
        primaryEditText = (EditText) entryLayout.findViewById(ViewIds.primaryValueInput);
        statusView = entryLayout.findViewById(ViewIds.statusIndicator);

        primaryEditText.setOnFocusChangeListener(this);
        primaryEditText.removeTextChangedListener(primaryWatcher);
        primaryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // With no secondary input, the first condition is false, so isOutOfRange decides.
                // It returns false when the primary is empty, because the null secondary text
                // counts as empty.
                if (secondaryEditText != null && secondaryEditText.length() == 0 && primaryEditText.length() == 0)
                    abnormal = false;
                else
                    abnormal = isOutOfRange();

                applyValidity(abnormal);
            }
        };
        primaryEditText.addTextChangedListener(primaryWatcher);

        // In fraction mode the primary is whole-number only: there is no decimal flag and no
        // numeric or decimal-places filter, just a length cap and the context filter.
        if (isSecondaryEnabled()) {
            primaryEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

            InputFilter[] filters = new InputFilter[2];
            // The maximum length comes from an integer resource.
            filters[0] = new InputFilter.LengthFilter(context.getResources().getInteger(LayoutIds.layoutResId));
            filters[1] = new TextInputFilter(context);

            primaryEditText.setFilters(filters);
        } else {
            primaryEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            InputFilter[] filters = new InputFilter[4];
            filters[0] = new InputFilter.LengthFilter(context.getResources().getInteger(LayoutIds.layoutResId));
            filters[1] = new NumericInputFilter();
            // Single-input precision comes from FlowsheetValueFormatter.getPrecision for the
            // selected format and value type, not from decimalPlaces as the secondary uses.
            filters[2] = new DecimalPlacesFilter(FlowsheetValueFormatter.getPrecision(getSelectedFormat(), getValueType()));
            filters[3] = new TextInputFilter(context);

            primaryEditText.setFilters(filters);

            String digits = "1234567890";
            digits += formatter.decimalSeparator();

            DigitsKeyListener keyListener = DigitsKeyListener.getInstance(digits);
            primaryEditText.setKeyListener(keyListener);
        }

        // Must follow the statusView and extraStatusView lookups above, because markSignificant
        // makes both visible.
        if (significant)
            markSignificant();

        // Container visibility may have changed above, so a new layout pass is requested.
        entryLayout.requestLayout();
        primaryEditText.requestFocus();

        // The collapseEditor override also shows the soft keyboard for the primary input.
        collapseEditor(primaryEditText);
    }

    /**
     * Calculates whether the entered value is out of range for the selected input unit.
     *
     * @return the outcome of the operation
     */
    private boolean isOutOfRange() {

        // Unparsable text leaves a numeric at 0. For example, primary "120" and secondary "80"
        // give "120/80", which normalizeValue reduces to one number for the limit checks.
        String primaryText = null;
        double primaryNumeric = 0.0d;
        boolean primarySkipped = false;

        try {
            primaryText = primaryEditText.getText().toString();
            // Only a literal "." counts as unfinished input. Other unparsable text falls into the
            // catch and is treated as 0.
            if (primaryText.equals("."))
                primarySkipped = true;
            else
                primaryNumeric = formatter.parse(primaryText);
        } catch (ParseException ignored) {
        }

        String formattedPrimaryValue = formatter.formatDecimal(primaryNumeric, false);

        String secondaryText = null;
        double secondaryNumeric = 0.0d;

        // When the secondary input is disabled, secondaryText stays null, and TextUtils.isEmpty
        // treats null as empty in the check below.
        if (secondaryEditText != null) {
            try {
                secondaryText = secondaryEditText.getText().toString();
                if (!secondaryText.equals("."))
                    secondaryNumeric = formatter.parse(secondaryText);
            } catch (ParseException ignored) {
            }
        }

        //a lone decimal point in the primary input is not a value yet
        if (primarySkipped)
            return false;

        //if both have nothing, don't do anything
        if (TextUtils.isEmpty(primaryText) && TextUtils.isEmpty(secondaryText))
            return false;

        String formattedSecondaryValue = formatter.formatDecimal(secondaryNumeric, false);

        // A fraction string is always built here, even in single-input mode. Primary "5" with no
        // secondary input becomes "5/" followed by a formatted 0 before normalizing.
        String value = formattedPrimaryValue + "/" + formattedSecondaryValue;
        value = normalizeValue(value, getSelectedFormat());

        try {
            // Double.parseDouble ignores locale and needs a period decimal. If it rejects the
            // normalized text, the previous abnormal state is returned unchanged.
            double numeric = Double.parseDouble(value);
            // The value is flagged when it falls outside either the abnormal band or the min/max
            // band. Values exactly on a limit count as in range.
            if (numeric < abnormalLow || numeric > abnormalHigh || numeric < minValue || numeric > maxValue)
                return true;
        } catch (NumberFormatException e) {
            return abnormal;
        }

        return false;
    }

    /**
     * Formats the given value according to the corresponding unit format.
     *
     * @param value  the value to be formatted
     * @param format the unit format
     * @return the formatted value
     */
    protected abstract String formatValue(double value, UnitFormat format);

    /**
     * Normalizes the given value according to the corresponding unit format.
     *
     * @param value  the value to be formatted
     * @param format the unit format
     * @return the formatted value
     */
    protected abstract String normalizeValue(String value, UnitFormat format);

    /**
     * Applies the specified row validity.
     *
     * @param outOfRange whether the entered value is out of range
     */
    private void applyValidity(boolean outOfRange) {
        // The primary is styled through the base row's label styling, while the secondary only
        // gets its text color set directly.
        if (outOfRange) {
            styleAbnormalLabel(primaryEditText);

            if (secondaryEditText != null)
                secondaryEditText.setTextColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context, ColorRes.abnormalText));
        } else {
            styleNormalLabel(primaryEditText);

            // For normal values the secondary returns to the platform's light-theme primary text
            // color.
            if (secondaryEditText != null)
                secondaryEditText.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
        }
    }

    /**
     * Returns the current edit text selection based on the input layout.
     *
     * @return the current edit text
     */
    @Override
    public View getEntryView(boolean editMode) {
        // Edit mode only chooses the secondary input when one exists; otherwise the primary is
        // returned.
        View entryView = primaryEditText;
        if (editMode && secondaryEditText != null)
            entryView = secondaryEditText;
        return entryView;
    }

    /**
     * Returns the current unit format selection.
     *
     * @return the unit format selection
     */
    @Override
    public UnitFormat getSelectedUnitFormat() {
        return getSelectedFormat();
    }

    /**
     * Returns the entered value.
     *
     * @return the entered value
     */
    @Override
    public String getEnteredValue() {

        String primary = "";
        // Each field is re-parsed and rounded to decimalPlaces. Text that fails to parse leaves
        // that part empty, as if the field were blank.
        if (primaryEditText.length() > 0) {
            try {
                double numeric = formatter.parse(primaryEditText.getText().toString());
                primary = formatter.formatWithPlaces(numeric, false, decimalPlaces);
            } catch (ParseException ignored) {
            }
        }

        String secondary = "";
        // The isSecondaryEnabled check comes first, so the nulled secondaryEditText is never
        // touched in single-input mode.
        if (isSecondaryEnabled() && secondaryEditText.length() > 0) {
            try {
                double numeric = formatter.parse(secondaryEditText.getText().toString());
                secondary = formatter.formatWithPlaces(numeric, false, decimalPlaces);
            } catch (ParseException ignored) {
            }
        }

        if (TextUtils.isEmpty(primary) && TextUtils.isEmpty(secondary))
            return "";

        // A blank primary becomes "0/s". A blank secondary becomes "p/0" in fraction mode and
        // plain "p" otherwise. For example, primary "120" with an empty secondary gives "120/0".
        // Unlike isOutOfRange, single-input mode passes the bare number to normalizeValue.
        String value;
        if (TextUtils.isEmpty(primary))
            value = String.format("%s/%s", "0", secondary);
        else if (TextUtils.isEmpty(secondary)) {
            if (isSecondaryEnabled())
                value = String.format("%s/%s", primary, "0");
            else
                value = primary;
        } else
            value = String.format("%s/%s", primary, secondary);

        value = normalizeValue(value, getSelectedFormat());

        // Converts the locale separator to a period so the result can be passed to
        // Double.parseDouble, as getUnitLabel and populateFields do. With a comma separator,
        // "37,5" becomes "37.5".
        value = value.replace(formatter.decimalSeparator(), ".");

        return value;
    }

    /**
     * Gets input unit options for the corresponding input.
     *
     * @return the unit options
     */
    public abstract String[] getUnitOptions();

    /**
     * Gets the selected unit format.
     *
     * @return the selected unit format
     */
    protected abstract UnitFormat getSelectedFormat();

    /**
     * Sets up the unit options for the corresponding input.
     */
    public abstract void prepareUnits();

    /**
     * Determines whether both primary and secondary fraction inputs should be displayed.
     *
     * @return the secondary fraction input enabled state
     */
    protected abstract boolean isSecondaryEnabled();

    /**
     * Gets the limit that values of the secondary input must stay below.
     *
     * @return the limit value
     */
    protected abstract int getMinimumValue();

    /**
     * Expands the row.
     */
    @Override
    public void expand() {
        super.expand();

        updateRowInfoText();

        // The limit views get the assembled and normalized value, not the raw text of either
        // input.
        bindLimitViews(getEnteredValue());
    }

    /**
     * Marks the value as significant.
     */
    @Override
    protected void markSignificant() {
        super.markSignificant();
        // statusView is looked up in setupInputs, so this needs refreshRow to have run at least
        // once.
        statusView.setVisibility(View.VISIBLE);
        if (extraStatusView != null)
            extraStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the data entry viewholder based on the entry attributes.
     */
    @Override
    public void refreshRow() {
        // prepareUnits runs before setupInputs, whose precision and filters depend on
        // getSelectedFormat().
        prepareUnits();
        setupInputs();
        super.refreshRow();

        // Runs after setupInputs, because populateFields writes into the secondary input that
        // setupInputs looked up.
        populateFields(enteredValue);

        unitSpinner.setSelection(unitAdapter.getPosition(selectedUnit));

        // The listener is attached after the initial selection. Because a report of the unit
        // already selected is a no-op, the inputs are only rebuilt and cleared on a real change.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String oldValue = selectedUnit;
                selectedUnit = (String) parent.getItemAtPosition(position);

                if (!oldValue.equals(selectedUnit)) {
                    // The unit format is updated before the rebuild, so the new inputs use the new
                    // unit's precision.
                    selectedUnitFormat = getSelectedFormat();
                    setupInputs();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        primaryEditText.requestFocus();
        primaryEditText.setSelection(primaryEditText.getText().length());

        collapseEditor(primaryEditText);
    }

    /**
     * Fills in the primary and secondary inputs with data.
     *
     * @param value the value to be formatted and used for population
     */
    private void populateFields(String value) {

        // An empty stored value leaves both inputs as they are.
        if (TextUtils.isEmpty(value))
            return;

        // The stored value must be in period form for Double.parseDouble. formatValue then turns
        // it into the unit's display form, for example "5/8", which splits into numerator "5" and
        // denominator "8".
        value = formatValue(Double.parseDouble(value), selectedUnitFormat);

        String[] parts = value.split("/");

        String numerator = parts[0];
        String denominator = "";

        if (parts.length == 2)
            denominator = parts[1];

        double numeratorNumeric = 0.0d;
        double denominatorNumeric = 0.0d;

        // Both parses share one try block. A value with no "/" leaves the denominator as "", whose
        // parse fails after the numerator has already been parsed. If the numerator parse fails,
        // the denominator is not parsed and stays 0.
        try {
            numeratorNumeric = formatter.parse(numerator);
            denominatorNumeric = formatter.parse(denominator);
        } catch (ParseException ignored) {
        }

        // In fraction mode the numerator is shown with no decimal places, so "5.0" becomes "5",
        // and the denominator is shown with decimalPlaces.
        if (isSecondaryEnabled()) {
            if (!TextUtils.isEmpty(denominator))
                denominator = formatter.formatWithPlaces(denominatorNumeric, false, decimalPlaces);

            if (!TextUtils.isEmpty(numerator))
                numerator = formatter.formatWithPlaces(numeratorNumeric, false, 0);

            secondaryEditText.setText(denominator);
        } else if (!TextUtils.isEmpty(numerator))
            numerator = formatter.formatWithPlaces(numeratorNumeric, false, decimalPlaces);

        // The primary is set last, so its watcher re-evaluates abnormal with both fields already
        // filled.
        primaryEditText.setText(numerator);
    }

    /**
     * Unmarks the significant state on the associated data entry viewholder.
     */
    @Override
    protected void clearSignificance() {
        super.clearSignificance();
        // Like markSignificant, this relies on setupInputs having set statusView.
        statusView.setVisibility(View.INVISIBLE);
        if (extraStatusView != null)
            extraStatusView.setVisibility(View.INVISIBLE);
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

        // The spinner and inputs are nested inside the display layout's entry container. The
        // entryLayout parameter is not used here, and the field of the same name is assigned below
        // from inside coreLayout.
        FrameLayout coreLayout = (FrameLayout) displayLayout.findViewById(ViewIds.entryContainer);
        inflater.inflate(LayoutIds2.fractionEntry, coreLayout);

        unitSpinner = (Spinner) coreLayout.findViewById(ViewIds.unitSpinner);

        // The unit options are read once, here. selectedUnit must match one of them for refreshRow
        // to select it.
        unitAdapter = new ArrayAdapter<>(context, LayoutIds2.unitSpinnerItem, getUnitOptions());
        unitAdapter.setDropDownViewResource(LayoutIds2.unitSpinnerDropdownItem);
        unitSpinner.setAdapter(unitAdapter);

        this.entryLayout = (FrameLayout) coreLayout.findViewById(ViewIds.fractionLayout);
        inflater.inflate(LayoutIds2.fractionInputs, this.entryLayout);

        // setupInputs reads the visibility of these containers, so inflateViews must run before
        // refreshRow.
        primaryContainer = (ViewGroup) coreLayout.findViewById(ViewIds.primaryContainer);
        secondaryContainer = (ViewGroup) coreLayout.findViewById(ViewIds.secondaryContainer);
    }

    /**
     * Gets the instance's descriptive display value.
     *
     * @return the descriptive display value
     */
    @Override
    public String getDisplayValue() {

        // recordedValue must parse with Double.parseDouble. The default format is rendered first,
        // and the extra format, when set, is appended as "X (Y)".
        String value = formatValue(Double.parseDouble(recordedValue), defaultUnitFormat);
        String formattedValue = FlowsheetValueFormatter.formatDisplay(defaultUnitFormat, value, getValueType(), unit, formatter, context);

        if (unitFormat != null && unitFormat != UnitFormat.None) {
            value = formatValue(Double.parseDouble(recordedValue), unitFormat);
            String formatted = FlowsheetValueFormatter.formatDisplay(unitFormat, value, getValueType(), unit, formatter, context);
            formattedValue = String.format("%s (%s)", formattedValue, formatted);
        }

        return formattedValue;
    }

    /**
     * Gets the instance's raw value text.
     *
     * @return the raw value text
     */
    @Override
    public String getValueText() {
        String value = formatValue(Double.parseDouble(recordedValue), defaultUnitFormat);
        return FlowsheetValueFormatter.formatDisplay(defaultUnitFormat, value, getValueType(), unit, formatter, context);
    }

    /**
     * Gets the instance's low limit value text.
     *
     * @return the low limit value text
     */
    @Override
    protected String getLowLimitText() {
        // The limit texts follow the spinner's selected format, whereas getDisplayValue and
        // getValueText use the default format.
        String value = formatValue(abnormalLow, getSelectedFormat());
        return FlowsheetValueFormatter.formatDisplay(getSelectedFormat(), value, getValueType(), unit, formatter, context);
    }

    /**
     * Gets the instance's maximum value text.
     *
     * @return the maximum value text
     */
    @Override
    protected String getMaxValueText() {
        String value = formatValue(maxValue, getSelectedFormat());
        return FlowsheetValueFormatter.formatDisplay(getSelectedFormat(), value, getValueType(), unit, formatter, context);
    }

    /**
     * Gets the instance's minimum value text.
     *
     * @return the minimum value text
     */
    @Override
    protected String getMinValueText() {
        String value = formatValue(minValue, getSelectedFormat());
        return FlowsheetValueFormatter.formatDisplay(getSelectedFormat(), value, getValueType(), unit, formatter, context);
    }

    /**
     * Gets the instance's high limit value text.
     *
     * @return the high limit value text
     */
    @Override
    protected String getHighLimitText() {
        String value = formatValue(abnormalHigh, getSelectedFormat());
        return FlowsheetValueFormatter.formatDisplay(getSelectedFormat(), value, getValueType(), unit, formatter, context);
    }

    /**
     * Gets the instance's unit label text.
     *
     * @return the unit label text
     */
    @Override
    protected String getUnitLabel() {
        // Uses the assembled period-form value, not raw text. An empty value or a failed parse
        // falls back to the empty-unit label.
        String enteredVal = getEnteredValue();
        if (!TextUtils.isEmpty(enteredVal)) {
            try {
                double unitVal = Double.parseDouble(enteredVal);
                String value = formatValue(unitVal, getSelectedFormat());
                return FlowsheetValueFormatter.formatDisplay(getSelectedFormat(), value, getValueType(), unit, formatter, context);
            } catch (NumberFormatException e) {
                // fall back to the default label
            }
        }

        return context.getString(FlowsheetsStrings.emptyUnitLabel);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        // The keyboard is only reopened when one of the two value inputs gains focus.
        if ((v.getId() == ViewIds.primaryValueInput || v.getId() == ViewIds.secondaryValueInput) && hasFocus)
            collapseEditor(v);
    }

    /**
     * Shows a default focus to the data entry viewholder.
     */
    @Override
    public void showDefaultFocus() {
        // Posted to the view's queue, so focus, caret and keyboard are applied on a later pass of
        // the UI thread.
        primaryEditText.post(new Runnable() {
            @Override
            public void run() {
                primaryEditText.requestFocus();

                primaryEditText.setSelection(primaryEditText.length());

                collapseEditor(primaryEditText);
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
