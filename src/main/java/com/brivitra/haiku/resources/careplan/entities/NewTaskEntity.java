/*
 * A task the user adds to a goal (sent without its tasks) from a task template.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.switchboard.Entity;

public class NewTaskEntity extends Entity
{
    public String carePlanRecordID;
    public String problemRecordID;
    public String taskTemplateID;
    public GoalEntity goal;
}
