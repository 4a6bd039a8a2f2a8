/*
 * A problem the user adds to a care plan from a problem template.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.switchboard.Entity;

public class NewProblemEntity extends Entity
{
    public String carePlanRecordID;
    public String problemTemplateID;
}
