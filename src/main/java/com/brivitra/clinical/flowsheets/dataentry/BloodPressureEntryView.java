/*
 * Builds a flowsheet row for blood pressure as two digit-only fields that combine into
 * "systolic/diastolic" text. inflateViews creates both inputs and their text watchers. Each
 * watcher styles its field against that field's own abnormal limits and records the result in
 * systolicEdited or diastolicEdited. isAbnormal and updateRowInfoText read those flags, and the
 * systolic watcher moves focus to diastolic once a value looks complete. refreshRow splits
 * enteredValue back into the two fields, and validateRange checks presence, ranges and order,
 * reporting errors through host.onEntrySaved or showMessage. setupMinMaxBar wires separate
 * systolic and diastolic bars, and refreshBoundLabels updates them on expand.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

public class BloodPressureEntryView extends FlowsheetEntryRow {

    private EditText systolicInput;
    private EditText diastolicInput;
    private TextView diastolicLabel;
    private View panelView;
    private View hintView;
    private MinMaxBar diastolicBar;
    private TextView diastolicMaxText;
    private TextView diastolicMinText;

    /**
     * Despite their names, these are true while the matching field holds a value outside its
     * abnormal limits; only the text watchers change them.
     */
    private boolean systolicEdited;
    private boolean diastolicEdited;

    public BloodPressureEntryView(EntryCallback entryCallback, RowEntity row, ItemEntity item, UnitFormat defaultUnitFormat, ItemEntity recordedItem, int visibility, DateFormatter formatter, HaikuActivity context, boolean isEnabled) {
        super(entryCallback, row, item, defaultUnitFormat, recordedItem, visibility, formatter, context, isEnabled);
    }

    @Override
    public View getEntryView(boolean useSecondView) {
        // useSecondView selects the diastolic field; otherwise the systolic field is returned.
        return useSecondView ? diastolicInput : systolicInput;
    }

    @Override
    public String getValueText() {
        // The recorded value is returned as stored, with no unit or locale formatting.
        return recordedValue;
    }

    @Override
    public String getEnteredValue() {
        String systolic = systolicInput.getText().toString();
        String diastolic = diastolicInput.getText().toString();

        // The slash is always present once either side has text. For example, "120" and "" give
        // "120/", "" and "80" give "/80", and "0120" and "080" give "120/80", because parseInt
        // drops leading zeros. When both fields are empty the result is "".
        if (!TextHelper.isEmptyText(systolic) || !TextHelper.isEmptyText(diastolic)) {
            StringBuilder formattedValue = new StringBuilder();

            if (!TextHelper.isEmptyText(systolic)) {
                int systolicVal = Integer.parseInt(systolic);
                formattedValue.append(systolicVal);
            }
            formattedValue.append("/");
            if (!TextHelper.isEmptyText(diastolic)) {
                int diastolicVal = Integer.parseInt(diastolic);
                formattedValue.append(diastolicVal);
            }
            return formattedValue.toString();
        }
        return "";
    }

    @Override
    public ValueType getValueType() {
        return ValueType.BloodPressure;
    }

    @Override
    protected String getLowLimitText() {
        // Systolic limits and bounds are formatted with zero decimal places, matching the
        // digit-only input.
        return formatter.formatNumber(abnormalLow, false, 0);
    }

    @Override
    protected String getMaxValueText() {
        return formatter.formatNumber(maxValue, false, 0);
    }

    @Override
    protected String getMinValueText() {
        return formatter.formatNumber(minValue, false, 0);
    }

    @Override
    protected String getHighLimitText() {
        return formatter.formatNumber(abnormalHigh, false, 0);
    }

    private String formatDiastolicMax() {
        return formatter.formatNumber(abnormalHighDiastolic, false, 0);
    }

    private String formatDiastolicMin() {
        return formatter.formatNumber(abnormalLowDiastolic, false, 0);
    }

    private String formatDiastolicUpperBound() {
        return formatter.formatNumber(maxDiastolic, false, 0);
    }

    private String formatDiastolicLowerBound() {
        return formatter.formatNumber(minDiastolic, false, 0);
    }

    private void showRequiredFieldError(int messageId) {
        // The null third argument is passed unchanged to host.onEntrySaved.
        host.onEntrySaved(context.getString(messageId),
                context.getString(FlowsheetsStrings.validationErrorTitle),
                null);
    }

    private void showRangeError(int messageId, String lowerBound, String upperBound) {
        // The message resource receives the lower bound and then the upper bound as its two format
        // arguments.
        String message = String.format(context.getString(messageId), lowerBound, upperBound);
        host.onEntrySaved(message,
                context.getString(FlowsheetsStrings.validationErrorTitle),
                null);
    }

    private void refreshBoundLabels(String systolicValue, String diastolicValue) {
        // Double.MAX_VALUE and -Double.MAX_VALUE act as "no limit" markers, and the matching label
        // keeps its previous text. Each bar is bound to its own field's text and abnormal flag.
        if (showMinMaxBar) {
            if (abnormalHigh != Double.MAX_VALUE) {
                highLimitView.setText(getHighLimitText());
            }
            if (abnormalLow != -Double.MAX_VALUE) {
                lowLimitView.setText(getLowLimitText());
            }
            bindValueToBar(systolicValue, systolicEdited, minMaxBar, minMaxLabel, systolicValue);

            if (abnormalHighDiastolic != Double.MAX_VALUE) {
                diastolicMaxText.setText(formatDiastolicMax());
            }
            if (abnormalLowDiastolic != -Double.MAX_VALUE) {
                diastolicMinText.setText(formatDiastolicMin());
            }
            bindValueToBar(diastolicValue, diastolicEdited, diastolicBar, diastolicLabel, diastolicValue);
        }
    }

    @Override
    public void expand() {
        String systolicString = systolicInput.getText().toString();
        String diastolicString = diastolicInput.getText().toString();

        // Labels and bars are refreshed from the raw field text before super.expand(), and the
        // keyboard is hidden afterwards.
        refreshBoundLabels(systolicString, diastolicString);
        super.expand();
        hideSoftInput();
    }

    @Override
    protected void markSignificant() {
        super.markSignificant();
        panelView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean validateRange() {
        // Returns true when an error was shown. Only the first failing check is reported, in this
        // order: systolic range, diastolic range, diastolic above systolic. For example, 120/130
        // passes both range checks but fails the last one.
        if (systolicInput.getText().length() > 0 && diastolicInput.getText().length() > 0) {
            Double systolic = Double.parseDouble(systolicInput.getText().toString());
            Double diastolic = Double.parseDouble(diastolicInput.getText().toString());

            if (systolic < minValue || systolic > maxValue) {
                showRangeError(FlowsheetsStrings.systolicRangeError, getMinValueText(), getMaxValueText());
                return true;
            }
            else if (diastolic < minDiastolic || diastolic > maxDiastolic) {
                showRangeError(FlowsheetsStrings.diastolicRangeError, formatDiastolicLowerBound(), formatDiastolicUpperBound());
                return true;
            }
            else if (diastolic > systolic) {
                showRangeError(FlowsheetsStrings.diastolicAboveSystolicError, null);
                return true;
            }
            else {
                return false;
            }
        }
        else if (systolicInput.getText().length() == 0 && diastolicInput.getText().length() == 0) {
            return false;
        }
        else if (systolicInput.getText().length() == 0) {
            showRequiredFieldError(FlowsheetsStrings.systolicRequired);
            return true;
        }
        else if (diastolicInput.getText().length() == 0) {
            showRequiredFieldError(FlowsheetsStrings.diastolicRequired);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected void setupMinMaxBar(LinearLayout expanded, boolean useMinMaxBar) {
        // Both containers reuse the same child ids, so every lookup is scoped to its own
        // container.
        LinearLayout systolicBarContainerLayout = expanded.findViewById(ViewIds.systolicBarContainer);
        if (useMinMaxBar) {
            minMaxBar = systolicBarContainerLayout.findViewById(ViewIds.minMaxBar);
            // The bars span the abnormal limits, not the min and max bounds that validateRange
            // enforces.
            minMaxBar.setRange(abnormalLow, abnormalHigh);
            minMaxLabel = systolicBarContainerLayout.findViewById(ViewIds.minMaxLabel);
            highLimitView = systolicBarContainerLayout.findViewById(ViewIds.highLimit);
            lowLimitView = systolicBarContainerLayout.findViewById(ViewIds.lowLimit);

            if (abnormalHigh != Double.MAX_VALUE) {
                highLimitView.setText(getHighLimitText());
            }
            if (abnormalLow != -Double.MAX_VALUE) {
                lowLimitView.setText(getLowLimitText());
            }

            LinearLayout diastolicBarContainerLayout = expanded.findViewById(ViewIds.diastolicBarContainer);
            diastolicBarContainerLayout.setVisibility(View.VISIBLE);
            diastolicBar = diastolicBarContainerLayout.findViewById(ViewIds.minMaxBar);
            diastolicBar.setRange(abnormalLowDiastolic, abnormalHighDiastolic);
            diastolicLabel = diastolicBarContainerLayout.findViewById(ViewIds.minMaxLabel);
            diastolicMaxText = diastolicBarContainerLayout.findViewById(ViewIds.highLimit);
            diastolicMinText = diastolicBarContainerLayout.findViewById(ViewIds.lowLimit);
            if (abnormalHighDiastolic != Double.MAX_VALUE) {
                diastolicMaxText.setText(formatDiastolicMax());
            }
            if (abnormalLowDiastolic != -Double.MAX_VALUE) {
                diastolicMinText.setText(formatDiastolicMin());
            }
        }
        else {
            systolicBarContainerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshRow() {
        super.refreshRow();

        // Examples: "120/80" fills both fields; "/80" splits into "" and "80", leaving systolic
        // empty; "120/" splits into just "120", which fills systolic only.
        if (!TextHelper.isEmptyText(enteredValue)) {
            String[] values = enteredValue.split("/");

            if (values.length > 1) {
                systolicInput.setText(values[0]);
                diastolicInput.setText(values[1]);
            }
            else if (enteredValue.startsWith("/")) {
                diastolicInput.setText(values[0]);
            }
            else {
                systolicInput.setText(values[0]);
            }

            // The significance panel and hint are shown only when there is an entered value to
            // restore.
            if (significant) {
                panelView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean isAbnormalValue(String value) {

        // A value is abnormal if either part lies outside its abnormal limits or its hard bounds.
        // For example, "150/90" with abnormalHigh 140 returns true; a non-numeric part returns
        // false.
        String[] values = value.split("/");

        try {
            double systolicValue = Double.parseDouble(values[0]);
            double diastolicValue = Double.parseDouble(values[1]);

            return systolicValue < abnormalLow || systolicValue > abnormalHigh ||
                    systolicValue < minValue || systolicValue > maxValue ||
                    diastolicValue < abnormalLowDiastolic || diastolicValue > abnormalHighDiastolic ||
                    diastolicValue < minDiastolic || diastolicValue > maxDiastolic;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void clearSignificance() {
        super.clearSignificance();
        panelView.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void inflateViews(LayoutInflater inflater, FrameLayout frameTopper, FrameLayout frameExpanded) {
        super.inflateViews(inflater, frameTopper, frameExpanded);
        ViewGroup.LayoutParams params = frameExpanded.getLayoutParams();
        // Sets the expanded frame's height to zero on its existing layout params object.
        params.height = 0;

        FrameLayout editorFrame = frameTopper.findViewById(ViewIds.editorFrame);

        inflater.inflate(LayoutIds2.bloodPressureEntry, editorFrame);

        panelView = editorFrame.findViewById(ViewIds.bloodPressurePanel);
        hintView = editorFrame.findViewById(ViewIds.bloodPressureHint);

        systolicInput = (EditText) editorFrame.findViewById(ViewIds.systolicInput);
        // Digits only, with no sign or decimal point, which lets getEnteredValue use
        // Integer.parseInt.
        systolicInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        systolicInput.setOnFocusChangeListener(this);

        diastolicInput = (EditText) editorFrame.findViewById(ViewIds.diastolicInput);
        diastolicInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        diastolicInput.setOnFocusChangeListener(this);

        systolicInput.addTextChangedListener(new TextWatcher() {
            // Holds the length before each change, so focus advances only when the text grows to
            // the threshold and not when a longer value is shortened.
            int lastLength;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextHelper.isEmptyText(editable.toString())) {
                    // Styling is changed only when the abnormal state flips, which avoids
                    // restyling on every keystroke.
                    if (systolicEdited) {
                        styleNormalLabel(systolicInput);
                        systolicEdited = false;
                    }
                }
                else {
                    Double value = Double.parseDouble(editable.toString());
                    if (value > abnormalHigh || value < abnormalLow) {
                        if (!systolicEdited) {
                            styleAbnormalLabel(systolicInput);
                            systolicEdited = true;
                        }
                    }
                    else {
                        if (systolicEdited) {
                            styleNormalLabel(systolicInput);
                            systolicEdited = false;
                        }
                    }

                    // Move on to the diastolic field once the systolic value looks complete
                    if (editable.length() == 3 && lastLength < 3 && Character.getNumericValue(editable.charAt(0)) <= 2) {
                        diastolicInput.requestFocus();
                    }
                    // Together with the previous check, this handles values that start with 1 or 2
                    // and are complete at three digits, such as "120", and values that start with
                    // 3 to 9 and are complete at two digits, such as "95". In both cases focus
                    // moves to the diastolic field.
                    if (editable.length() == 2 && lastLength < 2 && Character.getNumericValue(editable.charAt(0)) > 2) {
                        diastolicInput.requestFocus();
                    }
                }
            }
        });

        diastolicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextHelper.isEmptyText(editable.toString())) {
                    if (diastolicEdited) {
                        styleNormalLabel(diastolicInput);
                        diastolicEdited = false;
                    }
                }
                else {
                    Double value = Double.parseDouble(editable.toString());
                    // Diastolic text is checked against the diastolic abnormal limits, not the
                    // systolic ones.
                    if (value > abnormalHighDiastolic || value < abnormalLowDiastolic) {
                        if (!diastolicEdited) {
                            styleAbnormalLabel(diastolicInput);
                            diastolicEdited = true;
                        }
                    }
                    else {
                        if (diastolicEdited) {
                            styleNormalLabel(diastolicInput);
                            diastolicEdited = false;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        // Gaining focus in either field opens the editor and keyboard through collapseEditor.
        if (v.getId() == ViewIds.systolicInput || v.getId() == ViewIds.diastolicInput) {
            if (hasFocus) {
                collapseEditor(v);
            }
        }
    }

    @Override
    public void showDefaultFocus() {
        // The default focus is always the systolic field, with the caret placed after its text.
        systolicInput.post(new Runnable() {
            @Override
            public void run() {
                systolicInput.requestFocus();
                systolicInput.setSelection(systolicInput.length());
                collapseEditor(systolicInput);

            }
        });
    }

    @Override
    public void collapseEditor(View v) {
        super.collapseEditor(v);

        // Unlike expand, which hides the keyboard, opening the editor always shows the keyboard
        // for the focused field.
        showKeyboardFor(v);
    }

    @Override
    protected void updateRowInfoText() {
        if (showMinMaxBar) {
            // Both labels are restyled with their current text, the row's significance and each
            // field's abnormal flag.
            setStyledText(minMaxLabel.getText().toString(), minMaxLabel, significant, systolicEdited);
            setStyledText(diastolicLabel.getText().toString(), diastolicLabel, significant, diastolicEdited);
        }
    }

    @Override
    public boolean isAbnormal() {
        // Reflects only the watchers' abnormal-limit checks; values outside the hard bounds are
        // caught by validateRange and isAbnormalValue instead.
        return systolicEdited || diastolicEdited;
    }
}
