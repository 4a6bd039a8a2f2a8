/*
 * Supplies the cells, row headers, label column and sizes for a results grid backed by a
 * ResultsModel. Callers pass data in through setResults and must then call computeColumnWidths
 * before getItemView or getColumnWidth, because both read the columnWidths list that method
 * builds. Widths are measured with a TextPaint at the text-size dimension, in bold for the first
 * result, and each per-result width is clamped between minCellWidth and maxCellWidth. One slot
 * past the last result is reserved for a progress bar or a "load more" label while hasMoreRows
 * holds, which needs the grid uncollapsed and fewer than 100 results loaded.
 */
package com.brivitra.clinical.solberen.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitra.clinical.solberen.command.ResultComponent;
import com.brivitra.clinical.solberen.command.ResultValueCell;
import com.brivitra.clinical.solberen.command.Results;
import com.brivitra.clinical.solberen.gridview.BaseGridAdapter;
import com.brivitra.haiku.android.infrastructure.CollectionHost;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.TooltipBuilder;

import com.brivitra.clinical.components.DimenResIds;
import com.brivitra.clinical.components.DrawableResIds;
import app.modules.clinical.core.IdResources;
import app.modules.clinical.core.LayoutResources;
import app.modules.clinical.core.ResultFormatter;
import app.modules.clinical.core.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides views to the results grid.
 */
public class ResultsGridAdapter extends BaseGridAdapter {
    /**
     * Pixel sizes are fixed once, when the class loads, from the host density: 18 dp at a density
     * of 1.5 gives 27 pixels, and the int cast drops any fractional pixel.
     */
    private static final int cellPaddingCompact = (int)(18 * CollectionHost.getInstance().density);
    private static final int cellPaddingWide = (int)(24 * CollectionHost.getInstance().density);
    /**
     * Each status icon (flag, comment, edit status) reserves the same width as the wide cell
     * padding.
     */
    private static final int iconSlotWidth = cellPaddingWide;
    private static final int labelGap = (int)(8 * CollectionHost.getInstance().density);
    private static final int headerHeight = (int)(40 * CollectionHost.getInstance().density);
    /**
     * Header, rows and footer share the 40 dp height, and getColumnWidth also returns it for the
     * loading slot past the last result.
     */
    private static final int rowHeight = headerHeight;
    private static final int footerHeight = rowHeight;
    /**
     * Bounds for each per-result width in computeColumnWidths; the upper bound also caps the
     * expanded title width.
     */
    private static final int minCellWidth = (int)(80 * CollectionHost.getInstance().density);
    private static final int maxCellWidth = (int)(300 * CollectionHost.getInstance().density);
    /**
     * Bounds for the collapsed title column, which is sized from the components' alternative
     * titles.
     */
    private static final int minTitleWidth = (int)(60 * CollectionHost.getInstance().density);
    private static final int maxTitleWidth = (int)(85 * CollectionHost.getInstance().density);
    private static final int horizontalMargin = (int)(4 * CollectionHost.getInstance().density);
    /**
     * Upper limit on the measured flag abbreviation width in getItemView.
     */
    private static final int maxFlagWidth = (int)(105 * CollectionHost.getInstance().density);

    /**
     * Selects the compact cell layout and the smaller cell padding.
     */
    private final boolean compactMode;

    /** The model for the rows and columns in the results display */
    private final ResultsModel resultsModel;

    /** True once the grid has been collapsed */
    private boolean collapsed;

    /** True if detailed information was requested */
    private final boolean showDetails;

    /** The widths of the columns (cell views) based on the context and their content */
    private ArrayList<Integer> columnWidths;

    /** The left offsets of the columns (cell views) based on their relative ordering */
    private ArrayList<Integer> columnOffsets;

    /** Filter text */
    private String filterText;

    /** The width of the title column for when it is expanded */
    private int expandedTitleWidth;

    /** The width of the title column for when it is collapsed */
    private int titleWidth;

    /** Total width of grid across all column views. */
    private int totalWidth;

    /**
     * Public constructor.
     * @param shouldShowDetails A flag indicating whether or not the user has requested detailed information to be shown.
     */
    public ResultsGridAdapter(boolean shouldShowDetails, boolean compactMode) {
        // Starts from an empty model in the uncollapsed state.
        this(new ResultsModel(), false, shouldShowDetails, compactMode);
    }

    /**
     * Constructor.
     * @param resultsModel The model for the rows and columns in the display
     * @param collapsed True if the grid should be collapsed
     * @param shouldShowDetails A flag indicating whether or not the user has requested detailed information to be shown.
     */
    public ResultsGridAdapter(ResultsModel resultsModel, boolean collapsed, boolean shouldShowDetails, boolean compactMode) {
        this.collapsed = collapsed;
        this.resultsModel = resultsModel;
        // Starts as an empty string, so getFilterText returns non-null until a caller sets null.
        this.filterText = "";
        this.showDetails = shouldShowDetails;
        this.compactMode = compactMode;
    }

    /**
     * @see BaseGridAdapter#getItemView
     */
    @Override
    public View getItemView(int row, int col, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // The text-size dimension also serves as the font size for measuring the flag
        // abbreviation.
        int margin = context.getResources().getDimensionPixelSize(DimenResIds.textSizeRes);

        // A recycled view is reused as is; a new one is inflated only when none is supplied, from
        // the compact or the regular layout.
        if(convertView == null) {
            final int layout = compactMode? LayoutResources.compactCellLayout : LayoutResources.cellLayout;
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layout, parent, false);
        }
        // Clears any long-click listener left on a recycled view from an earlier binding.
        convertView.setOnLongClickListener(null);

        boolean firstColumn = col == 0;
        convertView.setBackgroundResource(firstColumn
                ? DrawableResIds.firstColumnBackground
                : DrawableResIds.cellBackground);

        ResultCellView cellView = (ResultCellView) convertView.findViewById(IdResources.cellViewId);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(IdResources.progressBarId);

        // The slot one past the last result is the loading slot: only row 0 shows the progress bar
        // there, every other row hides it, and the cell view stays hidden in every row.
        if(col == resultsModel.getResultCount()) {
            boolean doShowLoadMore = row == 0;
            cellView.setVisibility(View.GONE);
            progressBar.setVisibility(doShowLoadMore ? View.VISIBLE : View.GONE);
            return convertView;
        }

        ResultValueCell cell = resultsModel.getCell(row, col);

        // A missing cell leaves the view blank by hiding both children.
        if(cell == null) {
            cellView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            cellView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Worked example at density 1 in wide mode: cell width 200 minus padding 48 gives 152,
            // plus the 4 px margin gives 156, and a 30 px flag starts at 126. Its right edge
            // therefore lands the margin past the value area.
            int cellWidth = columnWidths.get(col);
            // Passing !compactMode as showFlag means the reference-range label width is subtracted
            // only in compact mode.
            int cellPadding = measureCellWidth(context, cell, !compactMode);
            int displayValueWidth = cellWidth - cellPadding;
            int flagStartPos = displayValueWidth + horizontalMargin;
            int flagWidth = measureTextWidth(cell.getFlag().getAbbreviation(), margin, firstColumn);
            // Caps the flag at maxFlagWidth, which is 105 px at density 1.
            flagWidth = flagWidth < maxFlagWidth ? flagWidth : maxFlagWidth;
            flagStartPos = flagStartPos - flagWidth;
            cellView.bindCell(cell, firstColumn, flagStartPos, flagWidth);
            // The formatted tooltip becomes the cell's accessibility description.
            CharSequence tooltip = ResultFormatter.buildTooltip(context,
                    resultsModel.getResults(col),
                    cell,
                    this.showDetails, compactMode);
            AccessibilityUtils.setDescription(convertView, tooltip);
            convertView.setDrawingCacheEnabled(true);
        }
        return convertView;
    }

    /**
     * @return The number of columns in the grid.
     */
    @Override
    public int getColumnCount() {
        return resultsModel.getColumnCount();
    }

    /** @return The number of results, plus one when more results can be loaded */
    public int getRowCount() {
        // With 5 results, not collapsed, this gives 6 rows, the extra one being the load-more row.
        return hasMoreRows() ? resultsModel.getResultCount() + 1 : resultsModel.getResultCount();
    }

    /** @return True if the grid has been collapsed */
    public boolean isCollapsed() {
        return collapsed;
    }

    /** @return True if more historical results can be loaded into the receiver. */
    public boolean hasMoreRows()
    {
        // Loading more stops once the grid is collapsed or 100 results are present.
        return !this.isCollapsed() && resultsModel.getResultCount() < 100;
    }

    public boolean hasMoreData() { return resultsModel.hasMoreData(); }

    /** Marks the grid as collapsed. */
    public void collapse() {
        collapsed = true;
    }

    /**
     * Passes the results to the model.
     * @param newResults The list of results to add to the adapter.
     */
    public void setResults(List<Results> newResults)
    {
        resultsModel.setResults(newResults);
    }

    /**
     * Recalculates the widths of the result columns in the results grid.  This should be done before
     * the first {@link #getColumnWidth} call.
     * @param context The context that controls access to resources when reading dimensions.
     */
    public void computeColumnWidths(Context context)
    {
        int numResults = resultsModel.getResultCount();
        int margin = context.getResources().getDimensionPixelSize(DimenResIds.textSizeRes);
        // Both lists are replaced on each call and totalWidth restarts at zero, so repeated calls
        // do not accumulate.
        columnWidths = new ArrayList<Integer>(numResults);
        columnOffsets = new ArrayList<Integer>(numResults);
        totalWidth = 0;
        for(int i = 0; i < numResults; i++) {
            // Each result's width starts at the minimum and grows to its widest cell, measured as
            // text plus icon padding plus any custom flag label. At density 1, text of 150 plus
            // padding of 48 gives 198; a cell reaching 320 is cut to 300, and the scan of that
            // result's remaining cells stops.
            int width = minCellWidth;
            for (ResultValueCell cell: resultsModel.getResults(i).getResultValueCells())
            {
                String displayValue = cell.getDisplayValue();
                if (displayValue != null) {
                    int textWidth = measureTextWidth(displayValue, margin, ((i == 0) ? true : false));
                    // showFlag is false here, so the reference-range label width counts whenever
                    // the range differs.
                    int cellPadding = measureCellWidth(context, cell, false);

                    // A custom flag label adds the width of its trimmed abbreviation to the
                    // padding.
                    if (cell.hasCustomFlagLabel())
                    {
                        String customFlagTrim = cell.getFlag().getAbbreviation().trim();
                        int flagWidth = measureTextWidth(customFlagTrim, margin, ((i == 0) ? true : false));
                        cellPadding += flagWidth;
                    }

                    int cellWidth = textWidth + cellPadding;
                    if(cellWidth > width) {
                        width = cellWidth;
                    }

                    if(width > maxCellWidth) {
                        width = maxCellWidth;
                        break;
                    }
                }
            }

            columnWidths.add(width);
            // The offset is recorded before this width is added, so each offset is the sum of the
            // widths before it.
            columnOffsets.add(totalWidth);
            totalWidth += width;
        }

        // Title widths start at their minimums, grow to the widest title plus labelGap, and are
        // then capped. A title of 120 gives 128 and replaces 80; an alternative title of 90 gives
        // 98, which is cut to 85.
        this.expandedTitleWidth = minCellWidth;
        this.titleWidth = minTitleWidth;

        for(ResultComponent component : this.getResultsModel().getComponents()) {
            String title = component.getComponentTitle();
            String alternativeTitle = component.getAlternativeTitle();
            // A null or empty title counts as width 0. The local titleWidth shadows the field,
            // which is why the field is reached through this.
            int titleWidth = TextUtils.isEmpty(title) ? 0 : measureTextWidth(title, margin, true) + labelGap;
            int alternativeTitleWidth = TextUtils.isEmpty(alternativeTitle) ? 0 : measureTextWidth(alternativeTitle, margin, true) + labelGap;

            if (titleWidth > this.expandedTitleWidth)
            {
                this.expandedTitleWidth = titleWidth;
            }

            if (alternativeTitleWidth > this.titleWidth)
            {
                this.titleWidth = alternativeTitleWidth;
            }
        }

        if(this.expandedTitleWidth > maxCellWidth) {
            this.expandedTitleWidth = maxCellWidth;
        }

        if(this.titleWidth > maxTitleWidth) {
            this.titleWidth = maxTitleWidth;
        }
    }

    @Override
    public int getCornerHeight() {
        return headerHeight;
    }

    @Override
    public View getRowView(int rowIndex, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(LayoutResources.rowLayout, parent, false);
        }
        convertView.setOnLongClickListener(null);

        TextView labelView = (TextView) convertView.findViewById(IdResources.labelTextId);
        labelView.setGravity(Gravity.CENTER);
        // Rows past the last result show "load more" while more can load; otherwise no view is
        // returned for them.
        if(rowIndex >= resultsModel.getResultCount()) {
            if(hasMoreRows()) {
                labelView.setText(StringResources.loadMore);
                // An empty description replaces any tooltip left on a recycled row.
                AccessibilityUtils.setDescription(convertView, "");
            }
            else {
                return null;
            }
        }
        else {
            Results results = resultsModel.getResults(rowIndex);
            labelView.setText(results.getResultTitleSmartDate());
            // The description holds the date tooltip, plus the specimens when the result has any.
            TooltipBuilder tooltip = new TooltipBuilder();
            tooltip.setDateTooltip(results.getDateLabel(), results.getDateToolTipDescription());

            if(results.hasSpecimens()) {
                ResultFormatter.appendSpecimens(results.getSpecimens(), tooltip, context);
            }

            AccessibilityUtils.setDescription(convertView, tooltip);
        }

        return convertView;
    }

    @Override
    public View getLabelView(int row, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(LayoutResources.rowLayout, parent, false);
        }
        convertView.setBackgroundResource(DrawableResIds.labelBackground);

        TextView labelView = (TextView) convertView.findViewById(IdResources.labelTextId);
        ResultComponent component = resultsModel.getComponent(row);
        // The full component title is shown when expanded, the alternative title otherwise,
        // matching the width that getLabelColumnWidth picks.
        labelView.setText(this.expanded ? component.getComponentTitle() : component.getAlternativeTitle());
        return convertView;
    }

    @Override
    public int getLabelColumnWidth() {
        return this.expanded ? this.expandedTitleWidth : this.titleWidth;
    }

    @Override
    public int getColumnWidth(int index) {
        // Any index past the last result is the loading slot and gets rowHeight as its width.
        if(index >= columnWidths.size()) {
            return rowHeight;
        }
        return columnWidths.get(index);
    }

    @Override
    public int getColumnOffset(int index)
    {
        // Returns 0 before computeColumnWidths has run or when there are no results.
        if (columnOffsets == null || columnWidths == null || columnOffsets.isEmpty() || columnWidths.isEmpty())
        {
            return 0;
        }

        // Offsets [0, 80] with widths [80, 120] give 200 for any later index, the right edge of
        // the last column.
        if(index >= columnOffsets.size()) {
            // sum offset and width of the last column
            return columnOffsets.get(columnOffsets.size() - 1) + columnWidths.get(columnWidths.size() - 1);
        }

        return columnOffsets.get(index);
    }

    @Override
    public int getColumnIndexAt(int position)
    {
        // Negative positions map to index 0.
        if (position < 0)
        {
            return 0;
        }
        for (int i = 0; i < getRowCount(); i++)
        {
            if (position < getColumnOffset(i))
            {
                return i - 1;
            }
        }
        return getRowCount() - 1;
    }

    @Override
    public int getFooterHeight() {
        return footerHeight;
    }

    @Override
    public int getTotalHeight() {
        // The summed per-result widths, plus one rowHeight for the load-more slot while more rows
        // can load.
        return hasMoreRows() ? totalWidth + rowHeight : totalWidth;
    }

    public String getFilterText()
    {
        return filterText;
    }

    public void setFilterText(String filterText)
    {
        this.filterText = filterText;
    }

    public ResultsModel getResultsModel() {
        return this.resultsModel;
    }

    /**
     * A new TextPaint is made on each call and the width is rounded up, so 37.2 becomes 38; bold
     * is applied only when asked.
     */
    private static int measureTextWidth(String s, int fontSize, boolean useBoldStyle) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        if(useBoldStyle) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return (int) Math.ceil(paint.measureText(s));
    }

    private int measureCellWidth(Context context, ResultValueCell cell, boolean showFlag) {

        // Base padding is 18 or 24 dp, plus 24 dp for each shown icon. In wide mode, a flagged
        // cell with a comment gets 24 + 24 + 24 = 72 dp.
        int margin = compactMode?cellPaddingCompact:cellPaddingWide;

        // The flag icon counts only when it is not hidden and its flag category is nonzero.
        if(!(cell.getHideFlagIcon()) && ResultFormatter.flagCategory(cell.getFlagFromCategoryValue()) != 0) {
            margin += iconSlotWidth;
        }

        if(cell.hasDisplayComment()) {
            margin += iconSlotWidth;
        }

        if(cell.hasEditStatus()) {
            margin += iconSlotWidth;
        }
        //  add room for the reference range label
        if(!showFlag && cell.referenceRangeDiffers()) {

            int titleTextSize = context.getResources().getDimensionPixelSize(DimenResIds.textSizeRes);
            margin += measureTextWidth(context.getString(StringResources.referenceRangeLabel), titleTextSize, false);
        }
        return margin;
    }
}
