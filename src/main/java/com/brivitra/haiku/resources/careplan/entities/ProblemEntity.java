/*
 * A problem of a care plan (CarePlanEntity): its name, priority, dates, description and the goals
 * and interventions under it; the flags record the user's unsent edits.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.switchboard.Entity;

import java.util.List;

public class ProblemEntity extends Entity
{
    public String id;
    public String displayName;
    public String priority;
    public String startDate;
    public String resolvedDate;
    public String deletionDate;
    public List<String> descriptionNote;
    public List<String> formattedDescription;
    public List<GoalEntity> goalList;
    public List<InterventionEntity> interventionList;
    public boolean dirty;
    public boolean hasDirtyElements;
    public boolean noteEdited;
    public boolean lastEditedByCurrentUser;
    public String previousState;
    public String errorMessage;
    public String errorTitle;
    /** Set by CarePlanRepository.prepare; not sent. */
    public transient CarePlanEntity parentCarePlan;
}
