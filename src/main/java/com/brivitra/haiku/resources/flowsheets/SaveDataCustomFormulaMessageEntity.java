/*
 * A formula row a save could not calculate: the instant, row, template and value.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public class SaveDataCustomFormulaMessageEntity extends Entity
{
    public String instantTaken;
    public String rowName;
    public String templateName;
    public String value;
}
