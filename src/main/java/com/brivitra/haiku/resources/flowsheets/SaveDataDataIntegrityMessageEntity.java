/*
 * A value a save refused: the instant, row, value and error.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class SaveDataDataIntegrityMessageEntity extends Entity
{
    public String instantTaken;
    public String rowName;
    public String value;
    public String error;
}
