/*
 * A goal the user adds to a problem (sent without its goals) from a goal template.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.switchboard.Entity;

public class NewGoalEntity extends Entity
{
    public String carePlanRecordID;
    public String goalTemplateID;
    public ProblemEntity problem;
}
