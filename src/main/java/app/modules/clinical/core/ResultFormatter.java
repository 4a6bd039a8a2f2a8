/*
 * Text of the results grid: a cell's tooltip (the resulting's title and date, the component's
 * value and flag; with details also its reference range and comment), the specimens line, and
 * how abnormal a flag's category value is (0 for none).
 */
package app.modules.clinical.core;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.solberen.command.ResultValueCell;
import com.brivitra.clinical.solberen.command.Results;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.util.EpochDateUtils;

public final class ResultFormatter {
    private ResultFormatter() {
    }

    public static CharSequence buildTooltip(Context context, Results results, ResultValueCell cell, boolean showDetails, boolean compactMode) {
        final TooltipBuilder tooltip = new TooltipBuilder(context);
        tooltip.setTitle(results.getResultTitleSmartDate());
        tooltip.setDateTooltip(results.getDateLabel(), results.getDateToolTipDescription());
        tooltip.addLine(TextUtils.isEmpty(cell.getFlag().getTitle())
                ? cell.getDisplayValue() : cell.getDisplayValue() + " (" + cell.getFlag().getTitle() + ")");
        if (showDetails) {
            tooltip.addLine(context.getString(StringResources.referenceRangeLabel), cell.getReferenceRange());
            tooltip.addLine(cell.getDisplayComment());
        }
        return tooltip;
    }

    public static void appendSpecimens(String[] specimens, TooltipBuilder tooltip, Context context) {
        tooltip.addLine(TextUtils.join(", ", specimens));
    }

    public static int flagCategory(String categoryValue) {
        return categoryValue == null ? 0 : EpochDateUtils.parseIntOrDefault(categoryValue.trim(), 0);
    }
}
