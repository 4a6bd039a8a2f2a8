/*
 * One flowsheet template of the settings' template list: its id, its abbreviation and whether it
 * is a simple template.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

public final class FltIdentifierEntity extends Entity
{
    public String id;
    public String abbreviation;
    public boolean isSimpleTemplate;
}
