/*
 * An item the user selects or clears in an advisory: an acknowledgement reason or a follow-up
 * action.
 */
package com.brivitra.clinical.bpa.services;

public interface ProcedureSearchAdapter
{
    boolean getSelected();

    void setSelected(boolean selected);
}
