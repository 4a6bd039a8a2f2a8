/*
 * Writes measurables for display in the user's number format: the number or range, then the unit.
 */
package com.brivitra.clinical.model.measurables;

import android.text.TextUtils;

import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.text.DecimalFormat;

public class MeasurableLocalizer {
    private static final int MAX_PLACES = 4;
    private final DateFormatter formatter;

    public MeasurableLocalizer(DateFormatter formatter) {
        this.formatter = formatter;
    }

    public static String getDisplayTextForMeasurable(Measurable measurable, DateFormatter formatter) {
        return new MeasurableLocalizer(formatter).getLocalization(measurable);
    }

    /**
     * @return the amount alone, each bound in the user's number format ("1.5", "1-2"); null when
     *         there is no amount.
     */
    public String getFormattedNumeric(Measurable measurable) {
        if (measurable == null || TextUtils.isEmpty(measurable.getAmount())) {
            return null;
        }
        Object lower = measurable.getLowerBound();
        Object upper = measurable.getUpperBound();
        if (!(lower instanceof Number) || !(upper instanceof Number)) {
            return measurable.getAmount();
        }
        String text = number((Number) lower);
        return measurable.isRange() ? text + "-" + number((Number) upper) : text;
    }

    /**
     * @return the amount and the unit ("1.5 mg"); the unit alone when there is no amount, empty
     *         when there is neither.
     */
    public String getLocalization(Measurable measurable) {
        if (measurable == null) {
            return "";
        }
        String numeric = getFormattedNumeric(measurable);
        String unit = measurable.getUnit();
        if (TextUtils.isEmpty(numeric)) {
            return TextUtils.isEmpty(unit) ? "" : unit;
        }
        return TextUtils.isEmpty(unit) ? numeric : numeric + " " + unit;
    }

    /**
     * @return the localization, followed by " x" and the number of packages (the first and the
     *         subsequent ones) when an admin takes more than one.
     */
    public String getLocalization(Measurable measurable, int subsequentPackageCount) {
        String text = getLocalization(measurable);
        return subsequentPackageCount > 0 && !TextUtils.isEmpty(text) ? text + " x" + (subsequentPackageCount + 1) : text;
    }

    public String getDetailedLocalization(Measurable measurable) {
        return getLocalization(measurable);
    }

    private String number(Number value) {
        return formatter == null ? new DecimalFormat("0.####").format(value) : formatter.formatNumber(value.doubleValue(), true, MAX_PLACES);
    }
}
