/*
 * Represents a dated item on a timeline, with display state: primary and secondary colours plus
 * highlighted, locked, collapsed and hidden flags. Entries are ordered, compared and hashed by
 * date alone. Subclasses can lock an entry, supply a label and use the stored date formatter.
 */
package com.brivitra.clinical.controls.timeline.entry;

import android.graphics.Color;

import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.Date;

public class TimelineEntry implements Comparable<TimelineEntry> {

    /**
     * The only value that ordering, equality and hashing look at; it is fixed at construction.
     */
    private final Date date;
    private boolean highlighted;
    private int primaryColor;
    private int secondaryColor;
    private boolean locked;
    private boolean collapsed;
    private boolean hidden;

    /**
     * Not read in this class; it is kept protected so subclasses can use it.
     */
    protected final DateFormatter owner;

    /**
     * Starts with a black primary colour, a fixed secondary colour constant and every flag false.
     */
    public TimelineEntry(Date date, DateFormatter owner) {
        this.date = date;
        primaryColor = Color.BLACK;
        secondaryColor = 0xFF8B8B8B;
        highlighted = false;
        locked = false;
        collapsed = false;
        hidden = false;
        this.owner = owner;
    }


    /**
     * Returns -1 for null, so this entry sorts before a null. The same instance returns 0 without
     * reading the date. Otherwise it uses chronological date order.
     */
    @Override
    public int compareTo(final TimelineEntry other) {
        if (other == null) {
            return -1;
        } else if (this == other) {
            return 0;
        } else {
            return date.compareTo(other.getDate());
        }
    }


    /**
     * Equality goes through compareTo, so two distinct entries with equal dates are equal even if
     * their colours, flags or subclasses differ. hashCode uses only the date, which keeps it
     * consistent with this.
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof TimelineEntry)) {
            return false;
        }
        return compareTo((TimelineEntry) obj) == 0;
    }

    public Date getDate() {
        return date;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    protected void setLocked(boolean value) {
        locked = value;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     * Get the label that should be displayed with this timeline entry. Returns null unless overridden.
     */
    public String getLabel() {
        return null;
    }
}
