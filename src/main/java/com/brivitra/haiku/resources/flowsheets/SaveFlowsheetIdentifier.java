/*
 * Names the result of filing the named flowsheet.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

/**
 * Names the result of filing one flowsheet by wrapping its FlowsheetsIdentifier. The URI is that
 * identifier's URI plus "/save", so the save result is named after the flowsheet it files.
 */
public final class SaveFlowsheetIdentifier extends Identifier
{
    public final FlowsheetsIdentifier flowsheetsIdentifier;

    public SaveFlowsheetIdentifier(FlowsheetsIdentifier flowsheetsIdentifier)
    {
        super(flowsheetsIdentifier);
        this.flowsheetsIdentifier = flowsheetsIdentifier;
    }

    @Override
    public String getURI()
    {
        return flowsheetsIdentifier.getURI() + "/save";
    }

    @Override
    public SaveFlowsheetIdentifier copy()
    {
        // Builds the copy from the wrapped identifier's own copy() instead of passing the same
        // reference along.
        return new SaveFlowsheetIdentifier(flowsheetsIdentifier.copy());
    }
}
