/*
 * Weight entry built on the fraction-entry base. It supplies four unit labels, maps between those
 * labels and unit formats, and hands display and normalisation to FlowsheetValueFormatter with
 * weight precision. prepareUnits picks the starting label from the preferred format, and
 * getSelectedFormat and isSecondaryEnabled read that label back. prepareUnits must therefore set
 * selectedUnit before either of them is used.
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

public class WeightDataEntry extends AbstractFractionEntry {
    /**
     * These static labels are shared by every instance. Each constructor reloads them from
     * localized strings, so they reflect the context of the most recently built entry.
     */
    private static String englishKey, englishSmallKey, metricKey, metricSmallKey;
    private static String[] unitOptions;

    public WeightDataEntry(EntryCallback hostCallback, RowEntity row, ItemEntity reference, UnitFormat unitFormat, ItemEntity warning, 
        int position, DateFormatter formatter, HaikuActivity context, boolean secured, UnitFormat userSetting) {
        super(hostCallback, row, reference, unitFormat, warning, position,
                formatter, context, secured, userSetting);
        
        WeightDataEntry.englishKey  = this.context.getString(FlowsheetsStrings.weightUnitEnglish);
        WeightDataEntry.metricKey = this.context.getString(FlowsheetsStrings.weightUnitMetric);
        WeightDataEntry.englishSmallKey  = this.context.getString(FlowsheetsStrings.weightUnitEnglishSmall);
        WeightDataEntry.metricSmallKey = this.context.getString(FlowsheetsStrings.weightUnitMetricSmall);
        
        // Options appear in this order: English, metric, English small, metric small.
        // getSelectedFormat maps each label back by equality.
        WeightDataEntry.unitOptions = new String[] { WeightDataEntry.englishKey, WeightDataEntry.metricKey, WeightDataEntry.englishSmallKey, WeightDataEntry.metricSmallKey };
    }
    
    // --- AbstractFractionEntry override --------------------------------------------------------

    @Override
    protected String formatValue(double value, UnitFormat format) {
        // Precision is looked up for weight in the given format before the value is formatted.
        return FlowsheetValueFormatter.formatMeasure(value, format, FlowsheetValueFormatter.getPrecision(format, ValueType.Weight), formatter);
    }
    
    @Override
    protected String normalizeValue(String value, UnitFormat targetFormat) {
        // Reformats the value into the target format, using a unit code derived from the weight
        // type and the inherited decimalPlaces.
        return FlowsheetValueFormatter.reformatMeasure(value, targetFormat, FlowsheetValueFormatter
                .getUnitCode(getValueType(), decimalPlaces), formatter);
    }

    @Override
    public String[] getUnitOptions() {
        return WeightDataEntry.unitOptions;
    }

    @Override
    protected UnitFormat getSelectedFormat() {
        // Matches by string equality against the localized labels. It returns null when no label
        // matches, and throws NullPointerException if selectedUnit is null.
        if (this.selectedUnit.equals(englishKey)) {
            return UnitFormat.English;
        } else if (this.selectedUnit.equals(metricKey)) {
            return UnitFormat.Metric;
        } else if (this.selectedUnit.equals(englishSmallKey)) {
            return UnitFormat.EnglishSmall;
        } else if (this.selectedUnit.equals(metricSmallKey)) {
            return UnitFormat.MetricSmall;
        } else {
            return null;
        }
    }

    @Override
    protected boolean isSecondaryEnabled() {
        // Only the English label enables the secondary field.
        return selectedUnit.equals(englishKey);
    }

    @Override
    public ValueType getValueType() {
        return ValueType.Weight;
    }

    @Override
    public void prepareUnits() {
        UnitFormat format = this.selectedUnitFormat;
        // The first unit named in a compound format decides the label, so MetricEnglishSmall
        // selects metricKey. Formats outside these groups leave selectedUnit unchanged.
        if (format == UnitFormat.English || format == UnitFormat.EnglishMetric
                || format == UnitFormat.EnglishMetricSmall) {
            this.selectedUnit = englishKey;
        } else if (format == UnitFormat.Metric || format == UnitFormat.MetricEnglish
                || format == UnitFormat.MetricEnglishSmall) {
            this.selectedUnit = metricKey;
        } else if (format == UnitFormat.EnglishSmall || format == UnitFormat.EnglishSmallMetric
                || format == UnitFormat.EnglishSmallMetricSmall) {
            this.selectedUnit = englishSmallKey;
        } else if (format == UnitFormat.MetricSmall || format == UnitFormat.MetricSmallEnglish
                || format == UnitFormat.MetricSmallEnglishSmall) {
            this.selectedUnit = metricSmallKey;
        }
    }

    @Override
    protected int getMinimumValue() {
        return 16;
    }
}
