/*
 * The result of filing a wound note: its id, or an error or warning.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class SaveFsNoteEntity extends Entity
{
    public String noteID;
    public String errorMessage;
    public String warningMessage;
}
