/*
 * Turns one measurable value into its detailed localized text, using a localizer built from the
 * supplied date formatter, and can substitute a fixed no-detail string when that text is empty.
 */
package com.brivitra.clinical.components.mar;

import android.content.Context;

import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TextHelper;

/**
 * Provides a description for a measurable.
 */
public class MeasurableDescriber {

    private MeasurableLocalizer localizer;
    private Measurable measurable;
    private Context context;

    public MeasurableDescriber(Context context, DateFormatter formatter, Measurable measurable) {
        this.context = context;
        localizer = new MeasurableLocalizer(formatter);
        this.measurable = measurable;
    }

    /**
     * Creates and returns the detailed description for the measurable.
     */
    public String describe(boolean useDefaultZeroTextForEmptyTexts) {
        String localizedText = localizer.getDetailedLocalization(measurable);

        // Only with the flag set does empty text become the no-detail resource string; otherwise
        // an empty localization is returned as it is, so callers must handle it themselves.
        if (useDefaultZeroTextForEmptyTexts && TextHelper.isEmptyText(localizedText)) {
            return context.getResources().getString(ComponentStrings.noDetailText);
        }

        return localizedText;
    }
}
