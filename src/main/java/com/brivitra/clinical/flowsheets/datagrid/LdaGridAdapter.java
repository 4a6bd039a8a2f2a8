/*
 * Binds a flat RecyclerView position space onto a grid of row labels and toggleable value entries,
 * with PageMath mapping each position either to a label or to a column/row pair in cells.
 * getItemViewType picks type 1 for value cells and 0 for labels, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder fills it. Value holders change the DataValidateEntry
 * objects in cells in place and report each toggle through the CellChangeListener. When readOnly
 * is set, the holders get no listener, so clicks change nothing.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.datavalidate.helpers.PageMath;
import com.brivitra.clinical.flowsheets.datavalidate.view.DataValidateEntry;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;

import java.util.List;

/**
 * Renders the grid of row labels and selectable values.
 */
class LdaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final List<String> labels;
    /**
     * The outer list is indexed by column and the inner lists by row, because getCell reads
     * cells.get(column).get(row). cells.size() is passed to PageMath as the interval length in
     * every position calculation.
     */
    private final List<List<DataValidateEntry>> cells;
    private final boolean readOnly;
    private final Context context;
    private final ValidateGridFragment.CellChangeListener clickListener;
    /**
     * Its width is half of cellWidth; for example, a 120 px cell width gives 60 px, and integer
     * division rounds odd widths down. Both LayoutParams objects are built once and shared by the
     * middle and right line views of every value holder.
     */
    private final LinearLayout.LayoutParams halfCellParams;
    private final LinearLayout.LayoutParams cellParams;

    LdaGridAdapter(final List<String> labels, final List<List<DataValidateEntry>> cells, final boolean readOnly, final Context context, final ValidateGridFragment.CellChangeListener clickListener)
    {
        this.labels = labels;
        this.cells = cells;
        this.readOnly = readOnly;
        this.context = context;
        this.clickListener = clickListener;
        int cellWidth = context.getResources().getDimensionPixelOffset(DimenRes.gridCellWidth);
        cellParams = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        halfCellParams = new LinearLayout.LayoutParams(cellWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Turns a flat position into an entry: PageMath gives a row from intervalIndex and a column
     * from offsetInInterval, both relative to the column count cells.size(). This only applies to
     * positions for which getItemViewType returns 1.
     */
    private DataValidateEntry getCell(int position)
    {
        int row = PageMath.intervalIndex(position, cells.size());
        int column = PageMath.offsetInInterval(position, cells.size());
        return cells.get(column).get(row);
    }

    /**
     * The row label lookup uses groupIndexOf with the same column count, so labels must have an
     * entry for every row the grid shows.
     */
    private String getLabel(int position)
    {
        int row = PageMath.groupIndexOf(position, cells.size());
        return labels.get(row);
    }

    @Override
    public int getItemCount()
    {
        // Reads cells.get(0), so cells must hold at least one column, and every column is taken to
        // have the row count of the first.
        return PageMath.rowStride(cells.size(), cells.get(0).size());
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 is a value cell and type 0 is a label cell. onCreateViewHolder and
        // onBindViewHolder branch on these same two numbers, so all three must stay in step.
        return PageMath.isOffInterval(position, cells.size()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int viewType = getItemViewType(position);
        if(viewType == 1)
        {
            ToggleCellHolder cellHolder = (ToggleCellHolder)holder;
            cellHolder.bind(getCell(position));
            // The left line is hidden only on the position that PageMath reports as the final slot
            // for this item count.
            cellHolder.setLeftLineVisible(!PageMath.isFinalSlot(position, cells.size(), getItemCount()));
            // The middle line shows unless the position starts an interval, and the right line
            // shows unless the position ends one.
            cellHolder.applyCellLayout(!PageMath.startsInterval(position, cells.size()), !PageMath.endsInterval(position, cells.size()));
            return;
        }

        TextCellHolder cellHolder = (TextCellHolder)holder;
        cellHolder.setText(getLabel(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == 1)
        {
            View view = inflater.inflate(LayoutIds2.gridValueCell, parent, false);
            // A null handler makes onClick do nothing, which is how a read-only grid keeps its
            // entries unchanged.
            return readOnly ? new ToggleCellHolder(view, null) : new ToggleCellHolder(view, clickListener);
        }

        View view = inflater.inflate(LayoutIds2.gridLabelCell, parent, false);
        return new TextCellHolder(view);
    }

    /** The holder for text label cells. */
    private class TextCellHolder extends RecyclerView.ViewHolder
    {
        final TextView textView;

        TextCellHolder(View itemView)
        {
            super(itemView);
            textView = itemView.findViewById(ViewIds.cellText);
        }

        void setText(String text)
        {
            textView.setText(text);
        }
    }

    /** The holder for toggle buttons for selecting/deselecting flowsheet measurements. */
    private class ToggleCellHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        final TextView textView;
        final ValidateGridFragment.CellChangeListener clickHandler;
        final View leftLine;
        final View middleLine;
        final View rightLine;

        /**
         * Set by bind before any click can arrive. onClick toggles this same object, so the change
         * is also visible in the adapter's cells list.
         */
        DataValidateEntry cell;

        ToggleCellHolder(View itemView, ValidateGridFragment.CellChangeListener clickHandler)
        {
            super(itemView);

            this.clickHandler = clickHandler;
            this.textView = itemView.findViewById(ViewIds.cellText);
            this.leftLine = itemView.findViewById(ViewIds.leftLine);
            this.middleLine = itemView.findViewById(ViewIds.middleLine);
            this.rightLine = itemView.findViewById(ViewIds.rightLine);
            itemView.setOnClickListener(this);
        }

        private void clearText()
        {
            textView.setText("");
            RoverToolTipViewGroup.clearToolTip(textView);
        }

        private void setLeftLineVisible(boolean visibile)
        {
            leftLine.setVisibility(visibile ? View.VISIBLE : View.GONE);
        }

        /**
         * When both lines show, each gets half the cell width so that together they span one cell.
         * Otherwise both get the full-width params, and only the visible one takes space, because
         * GONE views take none.
         */
        private void applyCellLayout(boolean middleLineVisible, boolean rightLineVisible)
        {
            LinearLayout.LayoutParams params = middleLineVisible && rightLineVisible ? halfCellParams : cellParams;
            middleLine.setLayoutParams(params);
            rightLine.setLayoutParams(params);

            middleLine.setVisibility(middleLineVisible ? View.VISIBLE : View.GONE);
            rightLine.setVisibility(rightLineVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * Style follows selection: selected abnormal entries use titleRes, selected normal entries
         * use messageRes, and unselected entries use hintRes with strikethrough. Holders are
         * recycled, so both branches set the strikethrough flag explicitly instead of relying on
         * its previous state.
         */
        private void refreshText()
        {
            textView.setText(cell.getValue());

            if(cell.isSelected())
            {
                if(cell.isAbnormal())
                {
                    textView.setTextAppearance(context, FlowsheetResourceIds.titleRes);
                }
                else
                {
                    textView.setTextAppearance(context, FlowsheetResourceIds.messageRes);
                }

                // Remove strikethrough, if it was applied
                textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            else
            {
                textView.setTextAppearance(context, FlowsheetResourceIds.hintRes);

                // Apply strikethrough only when the cell is not selected.
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        /**
         * Clearing first drops the text and tooltip left from the entry this recycled holder
         * showed before. The tooltip then takes getDisplayText, while the visible text comes from
         * getValue in refreshText.
         */
        void bind(DataValidateEntry cell)
        {
            this.cell = cell;
            clearText();
            RoverToolTipViewGroup.setToolTip(textView, this.cell.getDisplayText());
            refreshText();
        }

        @Override
        public void onClick(View v)
        {
            // Order matters here: the entry is toggled and redrawn before the listener hears about
            // it, so the listener sees the new selection state.
            if(clickHandler != null)
            {
                cell.toggleSelected();
                refreshText();
                clickHandler.onValueSelected(cell);
            }
        }
    }
}
