/*
 * One resulting of an order, a row of the results grid: its title with the date as the user reads
 * it, the date's label and full text, the specimens it was taken from, its components and their
 * values.
 */
package com.brivitra.clinical.solberen.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Results {
    public String ResultTitleSmartDate;
    public String DateLabel;
    public String DateToolTipDescription;
    public String[] Specimens;
    public ResultComponent[] Components;
    public ResultValueCell[] ResultValueCells;

    public String getResultTitleSmartDate() {
        return ResultTitleSmartDate;
    }

    public String getDateLabel() {
        return DateLabel;
    }

    public String getDateToolTipDescription() {
        return DateToolTipDescription;
    }

    public boolean hasSpecimens() {
        return Specimens != null && Specimens.length > 0;
    }

    public String[] getSpecimens() {
        return Specimens;
    }

    public List<ResultComponent> getComponents() {
        return Components == null ? Collections.<ResultComponent>emptyList() : Arrays.asList(Components);
    }

    public List<ResultValueCell> getResultValueCells() {
        return ResultValueCells == null ? Collections.<ResultValueCell>emptyList() : Arrays.asList(ResultValueCells);
    }
}
