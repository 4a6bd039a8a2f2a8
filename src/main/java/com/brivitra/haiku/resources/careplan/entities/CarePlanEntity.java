/*
 * One care plan of the patient's encounter: its name, type and problems.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.switchboard.Entity;

import java.util.List;

public class CarePlanEntity extends Entity
{
    public String id;
    public String displayName;
    public String type;
    public List<ProblemEntity> problemList;
}
