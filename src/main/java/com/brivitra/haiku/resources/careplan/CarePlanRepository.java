/*
 * Finds care plans, problems, goals, interventions and tasks by ID within a loaded overall care
 * plan, and links each loaded item to its parent (prepare), as the server's reply carries no
 * parent references.
 */
package com.brivitra.haiku.resources.careplan;

import android.text.TextUtils;

import com.brivitra.haiku.resources.careplan.entities.CarePlanEntity;
import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.InterventionEntity;
import com.brivitra.haiku.resources.careplan.entities.OverallCarePlanEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.haiku.resources.careplan.entities.TaskEntity;

/**
 * Holds static helpers only; the private constructor stops anyone making an instance.
 */
public final class CarePlanRepository
{
    private CarePlanRepository()
    {
    }

    public static void prepare(OverallCarePlanEntity plan)
    {
        // A null plan or plan list does nothing, and null problem, goal and intervention lists are
        // skipped one level at a time; calling prepare again only sets the same parents again.
        if (plan == null || plan.carePlanList == null) return;

        for (CarePlanEntity carePlan : plan.carePlanList)
        {
            if (carePlan.problemList == null) continue;
            for (ProblemEntity problem : carePlan.problemList)
            {
                problem.parentCarePlan = carePlan;
                if (problem.goalList == null) continue;
                for (GoalEntity goal : problem.goalList)
                {
                    goal.parentProblem = problem;
                    if (goal.interventionList == null) continue;
                    // Each lookup scans the problem's whole list, so the cost grows with the
                    // goal's interventions times the problem's interventions.
                    for (InterventionEntity intervention : goal.interventionList)
                    {
                        intervention.parentGoal = goal;
                        // The problem's own list holds the goal's interventions too.
                        InterventionEntity same = findIntervention(problem, intervention.id);
                        // Matching by ID reaches the problem-level entry even when it is a
                        // different object from the goal's; when it is the same object, this
                        // assignment only repeats. Example: a problem listing I1, I2 and I3, with
                        // goal G1 holding I1 and goal G2 holding I2, leaves I3's parentGoal
                        // untouched by this pass, and an ID found under two goals ends with the
                        // later goal.
                        if (same != null) same.parentGoal = goal;
                    }
                }
            }
        }
    }

    public static CarePlanEntity findCarePlan(OverallCarePlanEntity plan, String id)
    {
        if (plan == null || plan.carePlanList == null) return null;
        // This is a linear scan in which the first match wins; TextUtils.equals treats two nulls
        // as equal, so a null id finds the first plan whose id is null.
        for (CarePlanEntity carePlan : plan.carePlanList)
            if (TextUtils.equals(carePlan.id, id)) return carePlan;
        return null;
    }

    public static ProblemEntity findProblem(CarePlanEntity carePlan, String id)
    {
        if (carePlan == null || carePlan.problemList == null) return null;
        for (ProblemEntity problem : carePlan.problemList)
            if (TextUtils.equals(problem.id, id)) return problem;
        return null;
    }

    public static GoalEntity findGoal(ProblemEntity problem, String id)
    {
        if (problem == null || problem.goalList == null) return null;
        for (GoalEntity goal : problem.goalList)
            if (TextUtils.equals(goal.id, id)) return goal;
        return null;
    }

    /**
     * Searches the problem's own intervention list, not the lists of its goals.
     */
    public static InterventionEntity findIntervention(ProblemEntity problem, String id)
    {
        if (problem == null || problem.interventionList == null) return null;
        for (InterventionEntity intervention : problem.interventionList)
            if (TextUtils.equals(intervention.id, id)) return intervention;
        return null;
    }

    /**
     * A null goal, a null task list or no match all give null, as in every find method here.
     */
    public static TaskEntity findTask(GoalEntity goal, String id)
    {
        if (goal == null || goal.taskList == null) return null;
        for (TaskEntity task : goal.taskList)
            if (TextUtils.equals(task.id, id)) return task;
        return null;
    }
}
