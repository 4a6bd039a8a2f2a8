/*
 * A goal of a care plan problem: its status, priority, progress and outcome, dates, notes,
 * barriers, the tasks and interventions under it and its link to a long-range goal.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Entity;

import java.util.List;

public class GoalEntity extends Entity
{
    public String id;
    public String displayName;
    public String status;
    public String priority;
    public String progress;
    public List<String> progressOptions;
    public String recentProgress;
    public String recentProgressDate;
    public String outcome;
    public String startDate;
    public String expectedEndDate;
    public String resolvedDate;
    public List<String> descriptionNote;
    public List<String> formattedDescription;
    public List<String> visitNote;
    public List<GenericCategoryEntity> barriers;
    public List<TaskEntity> taskList;
    public List<InterventionEntity> interventionList;
    public boolean isLongRangeGoal;
    public boolean hasUnsentLinkedShortTermGoals;
    public String linkedLongRangeGoalID;
    public boolean dirty;
    public boolean noteEdited;
    public boolean lastEditedByCurrentUser;
    public String previousState;
    /** Set by CarePlanRepository.prepare; not sent. */
    public transient ProblemEntity parentProblem;
}
