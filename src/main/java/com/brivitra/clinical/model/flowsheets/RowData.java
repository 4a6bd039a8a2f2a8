/*
 * A row of a mini flowsheet reply: its definition (the reply keys it by row id).
 */
package com.brivitra.clinical.model.flowsheets;

import java.io.Serializable;

public class RowData implements Serializable
{
    public RowDef Def;

    public RowDef getRowDef()
    {
        return Def;
    }
}
