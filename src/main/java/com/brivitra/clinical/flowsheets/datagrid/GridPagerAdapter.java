/*
 * Splits the full lists of column dates and column data into pages of three columns, creating one
 * ValidateGridFragment per page. Each page gets views of the shared lists, and the first and last
 * pages are told that they sit at the edge, which controls their outer margins.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivitra.clinical.flowsheets.datavalidate.helpers.PageMath;
import com.brivitra.clinical.flowsheets.datavalidate.view.DataValidateEntry;

import java.util.Date;
import java.util.List;

class GridPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> rowLabels;
    private final List<Date> columnDates;
    private final List<List<DataValidateEntry>> columnData;
    private final boolean readOnly;

    
    GridPagerAdapter(final List<String> rowLabels, final List<Date> columnDates,
                     final List<List<DataValidateEntry>> columnData, final boolean readOnly,
                     final FragmentManager fragmentManager) {
        super(fragmentManager);

        this.rowLabels = rowLabels;
        this.columnDates = columnDates;
        this.columnData = columnData;
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        
        // The page count is computed by PageMath.ceilDivide from the fixed width of 3 and the
        // number of columns.
        return PageMath.ceilDivide(3, columnDates.size());
    }

    @Override
    public Fragment getItem(final int page) {

        final int pageSize = PageMath.pageSizeAt(page, 3, columnDates.size());

        // Page p starts at column p * 3; for example, page 2 covers columns 6 up to 6 plus the
        // page size, and the data list is cut to the same range so that dates and data stay
        // aligned.
        final List<Date> pageDates = columnDates.subList(page * 3, page * 3 + pageSize);
        final List<List<DataValidateEntry>> pageData = columnData.subList(page * 3, page * 3 + pageSize);

        final boolean isFirstPage = page == 0;
        final boolean isLastPage = page == getCount() - 1;

        // isFirstPage and isLastPage are passed as hasLeftMargin and hasRightMargin, so only the
        // outer edges of the whole grid get the grid margin.
        return ValidateGridFragment.newInstance(rowLabels, pageDates, pageData, readOnly, isFirstPage, isLastPage);
    }

}
