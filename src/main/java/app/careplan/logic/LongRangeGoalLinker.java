/*
 * Propagates actions on a long-range goal to the short goals linked to it, and answers lookups
 * between the two kinds of goal. A goal is linked when it is not long-range and its
 * linkedLongRangeGoalID equals the long-range goal's id. getLinkedShortGoals builds that set, and
 * the resolve, complete and cancel methods walk it, changing statuses or tasks through
 * CarePlanUtils and setting dirty flags. A goal argument of the wrong kind yields an early return
 * or an empty, false or null result.
 */
package app.careplan.logic;

import android.text.TextUtils;

import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.util.EpochDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Responsible for the lookup of linked goals/tasks for a long range goal
 */

public class LongRangeGoalLinker
{

    /**
     * linkedShortGoal must be a long-range goal or nothing happens. Only linked goals whose status
     * is exactly "1" are set to "2", given today's serial resolved date and flagged dirty; goals
     * with an empty status are left alone, and no tasks change.
     */
    public static void resolveLinkedGoals(ProblemEntity problem, GoalEntity linkedShortGoal)
    {
        if(linkedShortGoal == null || !linkedShortGoal.isLongRangeGoal)
            return;

        List<GoalEntity> linkedGoals = getLinkedShortGoals(problem, linkedShortGoal);

        for(GoalEntity shortGoal : linkedGoals)
        {
            if(shortGoal != null && shortGoal.isLongRangeGoal == false )
            {
                if(TextUtils.equals(shortGoal.status, "1"))
                {
                    shortGoal.status = "2";
                    shortGoal.resolvedDate = Integer.toString(EpochDateUtils.toSerialNumber(Calendar.getInstance()));
                    shortGoal.dirty = true;
                }
            }
        }
    }

    /**
     * Completes each linked goal's tasks with status "0" or empty through
     * CarePlanUtils.completeOpenTasks, without changing the goals' own status.
     */
    public static void completeLinkedTasks(ProblemEntity problem, GoalEntity linkedShortGoal)
    {
        if(linkedShortGoal == null || !linkedShortGoal.isLongRangeGoal)
            return;

        List<GoalEntity> goalList = getLinkedShortGoals(problem, linkedShortGoal);

        for(GoalEntity child : goalList)
        {
            if(child != null && child.isLongRangeGoal == false )
                CarePlanUtils.completeOpenTasks(child);
        }

    }

    /**
     * Cancels only unstarted tasks, with status "0" or empty, and leaves the goals' statuses as
     * they are.
     */
    public static void cancelLinkedTasks(ProblemEntity problem, GoalEntity linkedShortGoal)
    {
        if(linkedShortGoal == null || !linkedShortGoal.isLongRangeGoal)
            return;

        List<GoalEntity> goalList = getLinkedShortGoals(problem, linkedShortGoal);

        for(GoalEntity child : goalList)
        {
            if(child != null && child.isLongRangeGoal == false )
            {
                CarePlanUtils.cancelGoalTasks(child);
            }
        }
    }

    /**
     * Only goals with status "1" are cancelled; cancelGoal sets "3" and also cancels their
     * unstarted tasks.
     */
    public static void cancelLinkedGoals(ProblemEntity problem, GoalEntity linkedShortGoal)
    {
        if(linkedShortGoal == null || !linkedShortGoal.isLongRangeGoal)
            return;

        List<GoalEntity> goalList = getLinkedShortGoals(problem, linkedShortGoal);

        for(GoalEntity child : goalList)
        {
            if(child != null && child.isLongRangeGoal == false )
            {
                if(TextUtils.equals(child.status, "1"))
                    CarePlanUtils.cancelGoal(child);
            }
        }
    }

    /**
     * Expects a non-null problem with a goal list. Goals are excluded by reference or by id;
     * because TextUtils.equals treats two nulls as equal, an excludedGoal without an id also drops
     * every other goal that has no id. "Active" means any status other than "2" or "3", including
     * empty.
     */
    public static List<GoalEntity> getActiveLongRangeGoals(ProblemEntity problemEntity, GoalEntity excludedGoal)
    {
        List<GoalEntity> allLRGoals = new ArrayList<>();

        for(GoalEntity goal : problemEntity.goalList)
        {
            if(goal == null || (excludedGoal != null && (goal == excludedGoal || TextUtils.equals(goal.id, excludedGoal.id))))
                continue;

            if(goal.isLongRangeGoal && CarePlanUtils.isGoalActive(goal))
                allLRGoals.add(goal);
        }

        return allLRGoals;
    }

    /**
     * Searches the short goal's own parentProblem, so that field and its goalList must be set. The
     * result is the first long-range goal whose id matches, or null.
     */
    public static GoalEntity findLongRangeGoal(GoalEntity shortGoal)
    {
        if(shortGoal == null || shortGoal.isLongRangeGoal)
            return null;

        String longRangeID = shortGoal.linkedLongRangeGoalID;

        if(TextUtils.isEmpty(longRangeID))
            return null;

        //----- find the Long Range goal by ID -----
        for(GoalEntity child : shortGoal.parentProblem.goalList)
        {
            String id = child.id;
            if(TextUtils.isEmpty(id))
                continue;

            if(child.isLongRangeGoal)
            {
                if(TextUtils.equals(id, longRangeID))
                    return child;
            }
        }

        return null;
    }

    //Fetches the Short goals that are linked to the long range goal
    public static List<GoalEntity> getLinkedShortGoals(ProblemEntity problemEntity, GoalEntity longRangeGoal)
    {
        if(longRangeGoal == null || !longRangeGoal.isLongRangeGoal)
            return new ArrayList<>();

        // Always a new list. For example, given A (long-range, id "7"), B (short, linked "7") and
        // C (short, linked "9"), the result for A is [B].
        List<GoalEntity> linkedShortGoals = new ArrayList<>();

        for(GoalEntity shortGoal : problemEntity.goalList)
        {
            if(shortGoal == null)
                continue;

            boolean isShortGoal = !shortGoal.isLongRangeGoal;
            boolean isLinkedToLRGoal = TextUtils.equals(shortGoal.linkedLongRangeGoalID, longRangeGoal.id);

            if(isShortGoal && isLinkedToLRGoal)
            {
                linkedShortGoals.add(shortGoal);
            }
        }

        return linkedShortGoals;
    }

    public static boolean hasActiveLinkedGoal(ProblemEntity problemEntity, GoalEntity longRangeGoal)
    {
        if(longRangeGoal == null || !longRangeGoal.isLongRangeGoal)
            return false;

        for(GoalEntity shortGoal : problemEntity.goalList)
        {
            if(shortGoal == null)
                continue;

            boolean isShortGoal = !shortGoal.isLongRangeGoal;
            boolean isLinkedToLRGoal = TextUtils.equals(shortGoal.linkedLongRangeGoalID, longRangeGoal.id);
            // Returns at the first linked goal with status exactly "1"; an empty status does not
            // count.
            boolean isActive = TextUtils.equals(shortGoal.status, "1");

            if(isShortGoal && isLinkedToLRGoal && isActive)
                return true;
        }

        return false;
    }

    public static boolean isLinkedGoalResolved(GoalEntity shortGoal)
    {
        if(shortGoal == null || shortGoal.isLongRangeGoal)
            return false;


        // The status is checked only after findLongRangeGoal resolves the target; no target gives
        // false.
        GoalEntity longRangeGoal = findLongRangeGoal(shortGoal);

        if(longRangeGoal == null || !longRangeGoal.isLongRangeGoal)
            return false;

        return TextUtils.equals(longRangeGoal.status, "2");
    }
    public static boolean isLinkedGoalDeleted(GoalEntity shortGoal)
    {
        if(shortGoal == null || shortGoal.isLongRangeGoal)
            return false;


        // Same lookup, but checks for "3", the status cancelGoal assigns.
        GoalEntity longRangeGoal = findLongRangeGoal(shortGoal);

        if(longRangeGoal == null || !longRangeGoal.isLongRangeGoal)
            return false;

        return TextUtils.equals(longRangeGoal.status, "3");
    }

    public static boolean hasLinkedGoalWithTask(ProblemEntity problemEntity, GoalEntity longRangeGoal)
    {
        if(longRangeGoal == null || !longRangeGoal.isLongRangeGoal)
            return false;

        List<GoalEntity> linkedShortGoals = getLinkedShortGoals(problemEntity, longRangeGoal);

        for(GoalEntity shortGoal : linkedShortGoals)
        {
            if(shortGoal == null || shortGoal.isLongRangeGoal)
                continue;

            // True at the first linked goal with a task whose status is "0" or empty.
            if(CarePlanUtils.hasUnstartedTasks(shortGoal))
                return true;
        }

        return false;
    }
}
