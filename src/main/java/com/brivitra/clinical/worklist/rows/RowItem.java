/*
 * Shared base for card-style rows that have a title and a subtitle. The adapter's padding step
 * reads the first and last flags and the highlight state to decide whether the card gets a closing
 * bottom margin.
 */
package com.brivitra.clinical.worklist.rows;

public abstract class RowItem implements WorkListRow {
    private String title;
    private String subtitle;
    private boolean first;
    private boolean last;
    private boolean highlighted;

    public RowItem(String title, String subtitle, boolean first, boolean last) {
        this.title = title;
        this.subtitle = subtitle;
        this.first = first;
        this.last = last;
        // Rows start unhighlighted; only setHighlighted changes this.
        this.highlighted = false;
    }

    public String getSubtitle() { return subtitle; }
    public String getTitle() { return title; }
    public boolean isHighlighted() { return this.highlighted; }
    public boolean isFirst() { return first; }
    public boolean isLast() { return last; }
    public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }
}
