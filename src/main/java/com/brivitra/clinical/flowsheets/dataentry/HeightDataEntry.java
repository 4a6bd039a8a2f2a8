/*
 * Height row with a fraction-style entry, offering four unit labels loaded from string resources.
 * prepareUnits turns the row's selectedUnitFormat into one of those labels, getSelectedFormat maps
 * the chosen label back to a single UnitFormat, and the parent uses the result with formatValue
 * and normalizeValue. The labels are static, so every constructor call overwrites the values all
 * instances share.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import com.brivitra.clinical.flowsheets.FlowsheetValueFormatter;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

public class HeightDataEntry extends AbstractFractionEntry {
    /**
     * Static and reassigned by each constructor, so every row reads the strings loaded from the
     * latest context.
     */
    private static String englishLabel, metricLabel, englishSmallLabel, metricSmallLabel;
    private static String[] unitLabels;

    public HeightDataEntry(EntryCallback pEntryCallback, RowEntity row, ItemEntity recordedItem,
                           UnitFormat unitFormat, ItemEntity item, int displayOrder,
                           DateFormatter pDateFormat,
                           HaikuActivity pHaikuActivity, boolean editingAllowed, UnitFormat resultFormat) {
        super(pEntryCallback, row, recordedItem, unitFormat, item, displayOrder, pDateFormat,
                pHaikuActivity, editingAllowed, resultFormat);
        englishLabel = context.getString(FlowsheetsStrings.height_unit_english);
        metricLabel = context.getString(FlowsheetsStrings.height_unit_metric);
        englishSmallLabel = context.getString(FlowsheetsStrings.height_unit_english_small);
        metricSmallLabel = context.getString(FlowsheetsStrings.height_unit_metric_small);

        // The order of this array is the order of the unit choices offered.
        unitLabels = new String[]{englishLabel, metricLabel, englishSmallLabel, metricSmallLabel};
    }

    @Override
    protected String formatValue(double value, UnitFormat unitFormat) {
        return FlowsheetValueFormatter.formatNumber(value, unitFormat,
                FlowsheetValueFormatter.getPrecision(unitFormat, ValueType.Height), formatter);

    }

    @Override
    protected String normalizeValue(String value, UnitFormat sourceFormat) {
        // Converts the value from its source format to the unit code that getUnitCode returns for
        // Height and decimalPlaces.
        return FlowsheetValueFormatter.reformatValue(value, sourceFormat, FlowsheetValueFormatter.getUnitCode(this.getValueType(), decimalPlaces),
                formatter);
    }

    @Override
    public String[] getUnitOptions() {
        // Returns the shared static array itself, so a change by a caller reaches every instance.
        return unitLabels;
    }

    @Override
    protected UnitFormat getSelectedFormat() {
        // Returns null when selectedUnit matches none of the four labels, for example before
        // prepareUnits has set it.
        if (selectedUnit.equals(englishLabel)) {
            return UnitFormat.English;
        } else if (selectedUnit.equals(metricLabel)) {
            return UnitFormat.Metric;
        } else if (selectedUnit.equals(englishSmallLabel)) {
            return UnitFormat.EnglishSmall;
        } else if (selectedUnit.equals(metricSmallLabel)) {
            return UnitFormat.MetricSmall;
        }
        return null;

    }

    @Override
    protected boolean isSecondaryEnabled() {
        // Only the English label turns on the secondary field.
        return selectedUnit.equals(englishLabel);
    }

    @Override
    protected int getMinimumValue() {
        return 12;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.Height;
    }

    @Override
    public void prepareUnits() {
        // Each combined format maps to the label of the unit it names first. For example,
        // MetricEnglishSmall selects metricLabel. If the format matches none of these,
        // selectedUnit keeps its previous value.
        if (selectedUnitFormat == UnitFormat.English || selectedUnitFormat == UnitFormat.EnglishMetric ||
                selectedUnitFormat == UnitFormat.EnglishMetricSmall) {
            selectedUnit = englishLabel;
        } else if (selectedUnitFormat == UnitFormat.Metric || selectedUnitFormat == UnitFormat.MetricEnglish ||
                selectedUnitFormat == UnitFormat.MetricEnglishSmall) {
            selectedUnit = metricLabel;
        } else if (selectedUnitFormat == UnitFormat.EnglishSmall | selectedUnitFormat == UnitFormat.EnglishSmallMetric ||
                selectedUnitFormat == UnitFormat.EnglishSmallMetricSmall) {
            selectedUnit = englishSmallLabel;
        } else if (selectedUnitFormat == UnitFormat.MetricSmall | selectedUnitFormat == UnitFormat.MetricSmallEnglish ||
                selectedUnitFormat == UnitFormat.MetricSmallEnglishSmall) {
            selectedUnit = metricSmallLabel;
        }
    }
}
