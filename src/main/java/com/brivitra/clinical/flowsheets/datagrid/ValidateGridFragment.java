/*
 * Builds one page of a validation grid: a row of column headers (a date label and a time label per
 * column) above a RecyclerView of cells supplied by LdaGridAdapter. onCreateView inflates the
 * layout, adds the header columns, then sets up the grid and its adapter, and finally applies
 * margins. Each column header is a clickable section, and clicking it selects or clears every
 * entry in that column. Every selection change, whether from a header click or a cell, is reported
 * to the parent fragment as a DateValueListener and then recolors the column. viewToColumn and
 * columnViews share the column index as their key, with -1 and the column count used for the
 * filler columns at the left and right.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.datavalidate.callbacks.DateValueListener;
import com.brivitra.clinical.flowsheets.datavalidate.helpers.PageMath;
import com.brivitra.clinical.flowsheets.datavalidate.view.DataValidateEntry;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidateGridFragment extends BaseFragment {

    private LayoutInflater inflater;
    private DateFormatter formatter;
    private List<String> rowLabels;
    private List<Date> columnDates;
    private List<List<DataValidateEntry>> columnData;
    private boolean readOnly;
    private boolean hasRightMargin;
    private boolean hasLeftMargin;
    private DateValueListener host;
    private int marginPx;
    private int leftPadding;
    private int rightPadding;
    private int rightWidth;
    private int leftWidth;
    private LdaGridAdapter adapter;
    /**
     * Maps each header section, and each side filler column, back to its column index so the click
     * handler can tell which column was tapped.
     */
    private Map<View, Integer> viewToColumn = new HashMap<>();
    /**
     * Column index to header view; the key -1 holds the left filler column and the column count
     * holds the right one, which updateColumnColor paints to match the first and last columns.
     */
    private SparseArray<View> columnViews = new SparseArray<>();

    /**
     * Called by the grid adapter when a cell is picked: the host is told first, and then the
     * header of the cell's column is recolored.
     */
    private final CellChangeListener cellListener = new CellChangeListener()
    {
        @Override
        public void onValueSelected(DataValidateEntry entry)
        {

            host.onDateValueSet(entry.getDate(), entry.getFloId());

            // indexOf finds the first column with an equal date; a date that is not on this page
            // gives -1, and the method stops without recoloring.
            int column = columnDates.indexOf(entry.getDate());
            if (column < 0) return;

            View columnView = columnViews.get(column);
            // Recolors the inflated grid_column row that holds the section, which is the same view
            // addRow colors.
            View parent = (View) columnView.getParent();
            updateColumnColor(parent, column);
        }
    };

    interface CellChangeListener
    {
        void onValueSelected(DataValidateEntry entry);
    }

    private void setupGrid(RecyclerView view) {
        // One span per column, so a row that spans columns.size() fills the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnDates.size());

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions for which PageMath.isOffInterval is true take a single column cell,
                // and all others stretch across the whole row.
                if (PageMath.isOffInterval(position, columnDates.size())) return 1;
                return columnDates.size();
            }
        });

        view.setLayoutManager(layoutManager);
    }

    /**
     * dayLabel receives the formatted date and dateLabel receives the formatted time, so the date
     * appears on top and the time in the section below it.
     */
    private void addRow(ViewGroup tableRowParent, String dayLabel, String dateLabel, int column, boolean lastColumn) {
        ViewGroup tableRow = (ViewGroup) inflater
                .inflate(LayoutIds2.grid_column, tableRowParent, false);
        ViewGroup section = tableRow.findViewById(ViewIds.column_content);

        // The section, not the inflated row, is registered, because it is the view that receives
        // the click and touch listeners.
        viewToColumn.put(section, column);
        columnViews.put(column, section);

        addLabel(section, dayLabel);
        addRowSection(section, dateLabel, lastColumn);

        if (!readOnly) {
            section.setOnClickListener(this::onRowClicked);
        }
        section.setOnTouchListener(this::onRowTouched);

        tableRowParent.addView(tableRow);

        // The row gets the column's selected or unselected color, and the section is then made
        // transparent so that the row color shows through it until a touch highlights it.
        updateColumnColor(tableRow, column);
        section.setBackgroundColor(Color.TRANSPARENT);
    }

    private void addRows(ViewGroup tableRowParent) {
        // Dates that repeat an earlier column's date become empty strings, so only the first
        // column of each day shows the date.
        List<String> formattedDates = formatDateLabels(columnDates, formatter);

        // Must run before createColumn, because the side column widths come from it.
        computeMargins();

        // The side fillers are registered under -1 and under the column count before the loop, so
        // that addRow's coloring of the first and last columns can already find them.
        final LinearLayout left = createColumn(tableRowParent, leftWidth, -1);
        final LinearLayout right = createColumn(tableRowParent, rightWidth, formattedDates.size());

        for (int i = 0; i < formattedDates.size(); i++) {
            // The last column gets no spacer after its time label.
            boolean isLastColumn = i == formattedDates.size() - 1;
            addRow(tableRowParent, formattedDates.get(i), formatter.formatTime(columnDates.get(i)), i, isLastColumn);
        }

        // The left filler is inserted at index 0 after the header columns are added, so it sits
        // before them, and the right filler is appended after them.
        tableRowParent.addView(left, 0);
        tableRowParent.addView(right);
    }

    private void addLabel(ViewGroup parent, String text) {
        TextView timeLabel = (TextView) inflater
                .inflate(LayoutIds2.column_date_label, parent, false);
        timeLabel.setText(text);
        parent.addView(timeLabel);
    }

    private void addSpacer(ViewGroup parent) {
        LinearLayout spacerView = new LinearLayout(parent.getContext());
        // A zero-width, zero-weight child that acts only as a separator inside the section.
        spacerView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
        parent.addView(spacerView);
    }

    private void populateRows(View view) {
        ViewGroup tableRowParent = view.findViewById(ViewIds.column_container);
        addRows(tableRowParent);
    }

    private ViewGroup addSection(ViewGroup parent) {
        ViewGroup result = (ViewGroup) inflater
                .inflate(LayoutIds2.column_section, parent, false);
        parent.addView(result);
        return result;
    }

    private LinearLayout createColumn(ViewGroup parent, int width, int column) {
        LinearLayout result = new LinearLayout(parent.getContext());
        // A fixed pixel width with zero weight; a width of 0 (a page edge with its own margin)
        // leaves the filler invisible.
        result.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0));
        viewToColumn.put(result, column);
        columnViews.put(column, result);
        return result;
    }

    private void addSectionLabel(ViewGroup parent, String text) {
        TextView valueLabel = (TextView) inflater
                .inflate(LayoutIds2.column_time_label ,parent, false);
        valueLabel.setText(text);
        parent.addView(valueLabel);
    }

    private void addRowSection(ViewGroup parent, String valueStr, boolean hideDivider) {
        ViewGroup section = addSection(parent);
        section.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        ((LinearLayout) section).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        addSectionLabel(section, valueStr);
        // The spacer is skipped when hideDivider is true, which addRows passes for the last column
        // only.
        if (!hideDivider) {
            addSpacer(section);
        }
    }

    /**
     * Toggles a whole column: if no entry in it is selected, every unselected entry is selected;
     * otherwise every selected entry is cleared.
     */
    private void onRowClicked(View section) {

        int columnIndex;
        Integer index = viewToColumn.get(section);
        // Views without a column entry, such as anything not registered in addRow or createColumn,
        // are ignored.
        if(index==null)
        {
            return;
        }
        else
        {
            columnIndex=index;
        }

        List<DataValidateEntry> colData = columnData.get(columnIndex);
        boolean unselected = isColumnUnselected(columnIndex);

        for(DataValidateEntry entry : colData)
        {
            // Each entry that changes state is reported to the host one at a time, so the host's
            // selection and count stay in step with every flip.
            if(entry==DataValidateEntry.EMPTY) continue;
            if((unselected && !entry.isSelected())||(!unselected && entry.isSelected()))
            {
                entry.toggleSelected();
                host.onDateValueSet(entry.getDate(), entry.getFloId());
            }
        }
        View parent = (View) section.getParent();
        updateColumnColor(parent, columnIndex);
        // The cells of this column changed outside the adapter's own listener, so the whole grid
        // is redrawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives pressed feedback: the highlight is applied on down and cleared on up or cancel.
     */
    private boolean onRowTouched(View section, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            section.setBackgroundColor(getResources().getColor(ColorHighlightRes.pressed_highlight));
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            section.setBackgroundColor(Color.TRANSPARENT);
        }

        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    private static List<String> formatDateLabels(List<Date> dates, DateFormatter formatter) {
        List<String> dateStrings = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            String text = formatter.format(dates.get(i), "M/d/yy");
            // Example: dates on the same day at 08:00 and 12:00 give the labels "3/4/24" and "".
            if (dateStrings.contains(text)) text = "";
            dateStrings.add(text);
        }
        return dateStrings;
    }

    /**
     * Entries equal to DataValidateEntry.EMPTY are skipped, so a column holding only EMPTY entries
     * counts as unselected.
     */
    private boolean isColumnUnselected(int column)
    {
        boolean unselected = true;
        for(DataValidateEntry e : columnData.get(column))
        {
            if(e==DataValidateEntry.EMPTY) continue;
            if(e.isSelected())
            {
                unselected=false;
                break;
            }
        }
        return unselected;
    }

    /**
     * Argument keys written here must match the keys that onCreate reads back.
     */
    public static ValidateGridFragment newInstance(List<String> rowLabels, List<Date> columnDates, List<List<DataValidateEntry>> columnData, boolean readOnly, boolean hasLeftMargin, boolean hasRightMargin) {
        Bundle args = new Bundle();

        // These lists need to be Serializable, but are used elsewhere as another List sub-type.
        args.putSerializable("row_labels", new ArrayList<>(rowLabels));
        args.putSerializable("column_dates", new ArrayList<>(columnDates));
        args.putSerializable("column_data",new ArrayList<>(columnData));
        args.putBoolean("read_only",readOnly);
        args.putBoolean("has_left_margin",hasLeftMargin);
        args.putBoolean("has_right_margin",hasRightMargin);

        ValidateGridFragment fragment = new ValidateGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(getContext());
        formatter = getHaikuApplication().getDateFormatter();

        // Without arguments, the lists stay null and onCreateView would fail when it reads them.
        if (getArguments() != null) {
            columnDates = (List<Date>) getArguments().getSerializable("column_dates");
            columnData=(List<List<DataValidateEntry>>) getArguments().getSerializable("column_data");
            rowLabels=(List<String>) getArguments().getSerializable("row_labels");
            readOnly=getArguments().getBoolean("read_only");
            hasRightMargin=getArguments().getBoolean("has_right_margin");
            hasLeftMargin=getArguments().getBoolean("has_left_margin");

        }

        Fragment parent = getParentFragment();

        // The parent fragment must implement DateValueListener, or this cast throws; every
        // selection is reported through it.
        host = (DateValueListener)parent;
    }

    /**
     * Places the grid_margin view with its outer margins and pads the RecyclerView by the filler
     * widths, so the cells line up under the header columns between the fillers.
     */
    private void applyMargins(View parent){

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        computeMargins();
        params.setMargins(leftPadding,marginPx,rightPadding,marginPx);

        View gridMargin = parent.findViewById(ViewIds.grid_margin);
        gridMargin.setLayoutParams(params);

        parent.findViewById(ViewIds.grid_recycler_view).setPadding(leftWidth,0,rightWidth,0);
    }

    /**
     * Picks the outer spacing for each side; example with a grid margin of 8 and a surface padding
     * of 16: a side that has its own margin gets padding 8 and filler width 0, and a side without
     * one gets padding 16 and filler width 24.
     */
    private void computeMargins()
    {
        marginPx= getResources().getDimensionPixelOffset(DimenRes.grid_margin);
        int surface = getResources().getDimensionPixelOffset(DimenRes.surface_padding);

        if(hasLeftMargin)
        {
            leftPadding = marginPx;
            leftWidth = 0;
        }
        else
        {
            leftPadding=surface;
            leftWidth = marginPx+surface;
        }

        if(hasRightMargin)
        {
            rightPadding = marginPx;
            rightWidth = 0;
        }
        else
        {
            rightPadding=surface;
            rightWidth = marginPx+surface;
        }
    }

    /**
     * Does nothing once the fragment is detached from its context, which guards callbacks that
     * arrive late.
     */
    private void updateColumnColor(View parent, int column)
    {
        if(getContext()==null) return;
        int colorRes;
        colorRes=ColorRes.column_selected;
        if(isColumnUnselected(column))
        {
            colorRes = ColorRes.column_unselected;
        }

        View columnView = parent;
        columnView.setBackgroundColor(ColorUtils.getColor(getContext(),colorRes));
        // The first and last columns also paint the neighboring filler, so the colored band
        // reaches the edge of the page.
        if(column==0)
        {
            columnViews.get(-1).setBackgroundColor(ColorUtils.getColor(getContext(),colorRes));
        }
        if (column == columnData.size()-1)
        {
            columnViews.get(column+1).setBackgroundColor(ColorUtils.getColor(getContext(),colorRes));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Header rows are built before the adapter exists; the adapter is only needed later by the
        // click handler.
        View result = inflater.inflate(LayoutIds2.validate_grid,container,false);
        populateRows(result);
        RecyclerView view = result.findViewById(ViewIds.grid_recycler_view);

        setupGrid(view);
        adapter = new LdaGridAdapter(rowLabels, columnData,readOnly, getContext(), cellListener);
        view.setAdapter(adapter);

        // Runs after populateRows, which has already computed the same margin values.
        applyMargins(result);
        return result;
    }
}
