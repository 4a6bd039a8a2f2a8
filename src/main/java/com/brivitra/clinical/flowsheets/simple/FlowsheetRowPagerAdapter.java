/*
 * Supplies one page per row ID for a single column. Each page is built by
 * SimpleListFragment.Companion, and the row list is replaced wholesale through setRowIDs.
 */
package com.brivitra.clinical.flowsheets.simple;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FlowsheetRowPagerAdapter extends FragmentStatePagerAdapter {
    private final String columnKey;
    private final ArrayList<String> rowIDs;

    public FlowsheetRowPagerAdapter(FragmentManager fm, String columnKey) {
        super(fm);
        this.columnKey = columnKey;
        this.rowIDs = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        SimpleListFragment.Companion companion = SimpleListFragment.Companion;
        String str = this.rowIDs.get(position);
        // Each page gets its row ID, the shared column key, its position and the total row count.
        return companion.createArguments(str, this.columnKey, position, this.rowIDs.size());
    }

    @Override
    public int getCount() {
        return this.rowIDs.size();
    }

    @Override
    public int getItemPosition(Object obj) {
        return -2;
    }

    /**
     * Copies the given list into the adapter's own storage, then notifies so the pages rebuild.
     */
    public final void setRowIDs(List<String> list) {
        this.rowIDs.clear();
        this.rowIDs.addAll(list);
        notifyDataSetChanged();
    }
}
