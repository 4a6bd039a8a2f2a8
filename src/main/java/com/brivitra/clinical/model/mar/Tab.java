/*
 * The tab a MAR list is shown on, as the MAR load gives it: its short title, its icon, whether it
 * shows due times or the timeline, whether it holds overdue medications, and the text shown when
 * it is empty (null for the page's own).
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class Tab implements Serializable {
    private String abbreviation;
    private int iconID;
    private boolean showDueTimes;
    private boolean timeline;
    private boolean containsOverdueMeds;
    private String emptyMessage;

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * @return the tab's icon; 1 marks a tab in its primary state.
     */
    public int getIconID() {
        return iconID;
    }

    public boolean getShowDueTimes() {
        return showDueTimes;
    }

    public boolean isTimeline() {
        return timeline;
    }

    public void setTimeline(boolean timeline) {
        this.timeline = timeline;
    }

    public boolean getContainsOverdueMeds() {
        return containsOverdueMeds;
    }

    public String getEmptyMessage() {
        return emptyMessage;
    }
}
