/*
 * Names the cascade choices kept for a row of a template's column.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

/**
 * Holds a row, column and template id, passes them to the base constructor in that order and joins
 * them under flowsheets/cascadingtimeout; copy() reuses the same strings.
 */
public final class CascadingLoadTimeoutIdentifier extends Identifier
{
    public final String rowId;
    public final String columnId;
    public final String templateId;

    public CascadingLoadTimeoutIdentifier(String rowId, String columnId, String templateId)
    {
        super(rowId, columnId, templateId);
        this.rowId = rowId;
        this.columnId = columnId;
        this.templateId = templateId;
    }

    @Override
    public String getURI()
    {
        // With ids R, C and T the path is flowsheets/cascadingtimeout/R/C/T, and a null id shows
        // as null.
        return "flowsheets/cascadingtimeout/" + rowId + "/" + columnId + "/" + templateId;
    }

    @Override
    public CascadingLoadTimeoutIdentifier copy()
    {
        return new CascadingLoadTimeoutIdentifier(rowId, columnId, templateId);
    }
}
