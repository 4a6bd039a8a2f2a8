/*
 * Declares an empty marker interface; implementers inherit no methods.
 */
package com.brivitra.clinical.flowsheets;

public interface FlowsheetMarker
{
}
