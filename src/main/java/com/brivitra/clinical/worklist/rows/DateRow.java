/*
 * Wraps one Date as a worklist row whose view type is always DATE; the no-argument constructor
 * leaves the date null.
 */
package com.brivitra.clinical.worklist.rows;

import java.util.Date;

public class DateRow implements WorkListRow{

    private Date date;

    public DateRow(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.DATE;
    }

    public DateRow() {
    }
}
