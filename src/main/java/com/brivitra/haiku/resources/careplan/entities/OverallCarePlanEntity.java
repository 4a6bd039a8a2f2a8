/*
 * All care plans of a patient's encounter with their category lists and settings. A save sends
 * it with the user's queued new problems, goals and tasks; the reply names what was added, and
 * any error and lock.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.haiku.resources.common.entity.GenericCategoryListEntity;
import com.brivitra.switchboard.Entity;

import java.util.List;

public class OverallCarePlanEntity extends Entity
{
    public List<CarePlanEntity> carePlanList;
    public GenericCategoryListEntity problemPriorityCategoryList;
    public GenericCategoryListEntity goalProgressCategoryList;
    public GenericCategoryListEntity goalPriorityCategoryList;
    public GenericCategoryListEntity taskPriorityCategoryList;
    public GenericCategoryListEntity taskOutcomeCategoryList;
    public GenericCategoryListEntity goalOutcomesCategoryList;
    public GenericCategoryListEntity varianceCodesCategoryList;
    public SettingsEntity settings;
    public List<NewProblemEntity> newProblems;
    public List<NewGoalEntity> newGoals;
    public List<NewTaskEntity> newTasks;
    public List<ProblemEntity> addedProblems;
    public List<GoalEntity> addedGoals;
    public boolean hasNewTasks;
    public boolean locked;
    public boolean doNotLockDown;
    public String errorMessage;
    public String errorTitle;
}
