/*
 * What a results grid asks of its adapter: the cell views, the row headers and the label column,
 * and the sizes that lay them out. The label column shows its full titles while expanded.
 */
package com.brivitra.clinical.solberen.gridview;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseGridAdapter {
    /** True while the label column shows the full titles. */
    protected boolean expanded;

    public abstract View getItemView(int row, int col, View convertView, ViewGroup parent);

    public abstract int getColumnCount();

    public abstract int getCornerHeight();

    public abstract View getRowView(int rowIndex, View convertView, ViewGroup parent);

    public abstract View getLabelView(int row, View convertView, ViewGroup parent);

    public abstract int getLabelColumnWidth();

    public abstract int getColumnWidth(int index);

    public abstract int getColumnOffset(int index);

    public abstract int getColumnIndexAt(int position);

    public abstract int getFooterHeight();

    public abstract int getTotalHeight();
}
