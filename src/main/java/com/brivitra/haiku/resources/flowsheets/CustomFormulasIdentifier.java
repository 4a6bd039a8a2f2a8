/*
 * Names a server calculation of formula rows from the given rows' values in a column.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Holds the patient and column context, the rows and values lists, the formula rows and a formula
 * id, and passes them to the base constructor. It joins all nine into a flowsheets/customformulas
 * path, and copy() duplicates the Date, both lists and the array.
 */
public final class CustomFormulasIdentifier extends Identifier
{
    public final String patientId;
    public final String inpId;
    public final String dat;
    public final Date date;
    public final List<String> rows;
    public final List<String> values;
    public final String[] formulaRows;
    public final String columnKey;
    public final String formulaId;

    public CustomFormulasIdentifier(String patientId, String inpId, String dat, Date date, List<String> rows, List<String> values, String[] formulaRows, String columnKey, String formulaId)
    {
        // Only the two lists are converted with toArray; formulaRows is already an array and
        // reaches the base as it is.
        super(patientId, inpId, dat, date, rows == null ? null : rows.toArray(), values == null ? null : values.toArray(), formulaRows, columnKey, formulaId);
        this.patientId = patientId;
        this.inpId = inpId;
        this.dat = dat;
        this.date = date;
        this.rows = rows;
        this.values = values;
        this.formulaRows = formulaRows;
        this.columnKey = columnKey;
        this.formulaId = formulaId;
    }

    @Override
    public String getURI()
    {
        // An array's own toString does not show its elements, so formulaRows goes through
        // Arrays.toString: rows F1 and F2 give [F1, F2], and a null array gives null.
        return "flowsheets/customformulas/" + patientId + "/" + inpId + "/" + dat + "/" + date + "/" + rows + "/" + values + "/" + Arrays.toString(formulaRows) + "/" + columnKey + "/" + formulaId;
    }

    @Override
    public CustomFormulasIdentifier copy()
    {
        return new CustomFormulasIdentifier(patientId, inpId, dat, date == null ? null : new Date(date.getTime()), rows == null ? null : new ArrayList<>(rows), values == null ? null : new ArrayList<>(values), formulaRows == null ? null : formulaRows.clone(), columnKey, formulaId);
    }
}
