package app.careplan.logic;

import android.text.TextUtils;

import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.InterventionEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.haiku.resources.careplan.entities.TaskEntity;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.DateUtils2;
import com.brivitra.util.EpochDateUtils;

import careplan.session.CarePlanSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Calculation methods used by Care Plans
 */

public final class CarePlanUtils
{
    public static int countActiveGoals(ProblemEntity problem)
    {
        int ret = 0;
        if (problem != null && problem.goalList != null)
        {
            for (GoalEntity goal : problem.goalList)
            {
                if (!goal.status.equals("3"))
                    ret++;
            }
        }
        return ret;
    }

    public static int countInProgressGoals(ProblemEntity problem)
    {
        int ret = 0;
        if (problem != null && problem.goalList != null)
        {
            for (GoalEntity goal : problem.goalList)
            {
                if (goal.status.equals("3"))
                    continue;

                if (!TextUtils.isEmpty(goal.progress) || goal.status.equals("2") || !TextUtils.isEmpty(goal.outcome))
                    ret++;
            }
        }
        return ret;
    }

    public static boolean hasOpenGoals(ProblemEntity problem)
    {
        return hasOpenGoalMatching(problem, false);
    }

    private static boolean hasOpenGoalMatching(ProblemEntity problem, boolean mustHaveUnstartedTasks)
    {
        if (problem != null && problem.goalList != null)
        {
            for (GoalEntity goal : problem.goalList)
            {
                if (goal.status.equals("1") || TextUtils.isEmpty(goal.status))
                {
                    if (!mustHaveUnstartedTasks)
                        return true;

                    if (hasUnstartedTasks(goal))
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean hasOpenGoalWithTasks(ProblemEntity problem)
    {
        return hasOpenGoalMatching(problem, true);
    }

    public static int countScheduledInterventions(ProblemEntity problem)
    {
        int ret = 0;
        if (problem != null && problem.interventionList != null)
        {
            for (InterventionEntity intervention : problem.interventionList)
            {
                if (intervention.scheduledStatus.equals(CarePlanSession.ScheduleType.SCHEDULED.getNumVal()))
                    ret++;
            }
        }
        return ret;
    }


    public static int countDocumentedInterventions(ProblemEntity problem)
    {
        int ret = 0;
        if (problem != null && problem.interventionList != null)
        {
            for (InterventionEntity intervention : problem.interventionList)
            {
                if (intervention.scheduledStatus.equals(CarePlanSession.ScheduleType.SCHEDULED.getNumVal()))
                {
                    //Completed, Deferred, and has VarianceReason are all documented
                    if (intervention.completed || intervention.deferred || !TextUtils.isEmpty(intervention.variance))
                    {
                        String noteJoin = joinNotes(intervention.visitNote);
                        //only count intervention as documented if the VisitNote has been completed
                        if (!isMasked(noteJoin))
                            ret++;
                    }
                }
            }
        }
        return ret;
    }


    public static int countOpenDueTasksInProblem(ProblemEntity problem)
    {
        int ret = 0;
        if (problem != null && problem.goalList != null)
        {
            for (GoalEntity goal : problem.goalList)
                ret += countOpenDueTasks(goal);
        }
        return ret;
    }

    public static int countCompletedDueTasksInProblem(ProblemEntity problem)
    {
        int ret = 0;
        if (problem != null && problem.goalList != null)
        {
            for (GoalEntity goal : problem.goalList)
                ret += countCompletedDueTasks(goal);
        }
        return ret;

    }

    private static int countCompletedDueTasks(GoalEntity goal)
    {
        int ret = 0;
        if (goal != null && goal.taskList != null)
        {
            for (TaskEntity task : goal.taskList)
            {
                if (task.status.equals("1") && isTaskOverdue(task))
                    ret++;
            }
        }
        return ret;
    }

    private static int countOpenDueTasks(GoalEntity goal)
    {
        int ret = 0;
        if (goal != null && goal.taskList != null)
        {
            for (TaskEntity task : goal.taskList)
            {
                if (task.status.equals("3"))
                    continue;

                if (isTaskOverdue(task))
                    ret++;
            }
        }
        return ret;
    }

    /**
     * Concatenates all {@link com.brivitra.haiku.resources.careplan.entities.InterventionEntity#visitNote}
     * @return "" if the notes are null/empty
     */
    public static String joinNotes(List<String> notes)
    {
        if(notes == null || notes.size() == 0)
            return "";

        StringBuilder sb = new StringBuilder();

        for(String s: notes)
        {
            sb.append(s);
        }

        return sb.toString();
    }

    public static boolean isMasked(String text)
    {
        if (TextUtils.isEmpty(text))
            return false;

        if(text.contains("***"))
            return true;

        return false;
    }

    public static boolean isProblemOpen(ProblemEntity problem)
    {
        if(problem == null)
            return false;

        if(!TextUtils.isEmpty(problem.deletionDate) || !TextUtils.isEmpty(problem.resolvedDate))
            return false;

        return true;
    }

    private static String sortKey(GoalEntity goal)
    {
        if(goal.status.equals("3"))
        {
            //sorts cancelled goals to the end of the list
            return "\u0006" + goal.displayName;
        }
        return "\u0005" + goal.displayName;
    }

    public static void sortGoalsByName(List<GoalEntity> goalList)
    {
        Collections.sort(goalList, new Comparator<GoalEntity>()
        {
            @Override
            public int compare(GoalEntity lhs, GoalEntity rhs)
            {
                String lhsKey = sortKey(lhs);
                String rhsKey = sortKey(rhs);
                return lhsKey.compareToIgnoreCase(rhsKey);
            }
        });

    }

    public static String getCategoryValueText(CategoryValue category)
    {
        if (category == null || category.getValue() == null)
            return "";
        return category.getValue();
    }

    /**
     * If it has tasks that could be marked reset, complete or cancelled
     */
    public static boolean hasUnstartedTasks(GoalEntity goal)
    {
        if(goal != null && goal.taskList != null)
        {
            for(TaskEntity task : goal.taskList)
            {
                if(task.status.equals("0") || TextUtils.isEmpty(task.status))
                    return true;
            }
        }

        return false;
    }

    private static boolean isTaskOverdue(TaskEntity task)
    {
        if(TextUtils.isEmpty(task.dueDate))
            return false;

        Date now = new Date();
        Date dueDate = EpochDateUtils.parseDayAndHour(task.dueDate);
        return !now.before(dueDate);
    }


    /**
     * If there are default notes but no visit notes
     */
    public static boolean hasEmptyVisitNote(InterventionEntity intervention)
    {
        if (intervention.defaultNote == null || intervention.defaultNote.size() == 0)
            return false;

        if (intervention.visitNote != null)
        {
            //a single blank note counts as empty
            if (intervention.visitNote.size() == 1 && TextUtils.isEmpty(intervention.visitNote.get(0).trim()))
                return true;

            else if (intervention.visitNote.size() != 0)
                return false;
        }

        return true;
    }

    public static void cancelGoalTasks(GoalEntity goal)
    {
        if (goal == null || goal.taskList == null)
            return;

        for (TaskEntity task : goal.taskList)
        {
            if (task.status.equals("0") || TextUtils.isEmpty(task.status))
                cancelTask(task);
        }

        goal.dirty = true;
    }

    public static void deleteProblem(ProblemEntity problem)
    {
        if (problem == null)
            return;

        problem.dirty = true;
        problem.deletionDate = Integer.toString(EpochDateUtils.toSerialNumber(Calendar.getInstance()));

        // Cancel each goals in the problem
        if (problem.goalList == null)
            return;

        for (GoalEntity goal : problem.goalList)
        {
            if (goal.status.equals("1") || TextUtils.isEmpty(goal.status))
                cancelGoal(goal);
        }


    }

    /**
     * Goal is resolved, and so are any tasks
     */
    public static void resolveGoals(ProblemEntity problem, boolean markGoalsCancelled)
    {
        if (problem == null || problem.goalList == null)
        {
            return;
        }

        for (GoalEntity goal : problem.goalList)
        {
            if (goal.status.equals("1") || TextUtils.isEmpty(goal.status))
            {
                goal.status = "2";
                goal.resolvedDate = Integer.toString(EpochDateUtils.toSerialNumber(Calendar.getInstance()));
                if (markGoalsCancelled) // cancel all tasks in goal
                    cancelGoalTasks(goal);
                else // Complete tasks in goal
                    completeOpenTasks(goal);
            }
        }
    }

    public static void cancelGoal(GoalEntity goal)
    {
        if(goal != null)
        {
            goal.status = "3";
            CarePlanUtils.cancelGoalTasks(goal);
            goal.dirty = true;
        }
    }

    public static void cancelTask(TaskEntity task)
    {
        if(task != null)
        {
            task.status = "3";
            task.dirty = true;
        }
    }

    public static void resetTask(TaskEntity task)
    {
        if(task != null)
        {
            task.status = "0";
            task.completedDate = "";
            task.dirty = true;
        }
    }

    public static void completeTask(TaskEntity task, Date completedDate)
    {
        if (task == null)
            return;

        String serialDate;
        if (completedDate == null)
        {
            serialDate = Integer.toString(EpochDateUtils.toSerialNumber(Calendar.getInstance()));
        }
        else
        {
            Calendar completedCal = CarePlanUtils.toStartOfDayCalendar(completedDate);
            serialDate = Integer.toString(EpochDateUtils.toSerialNumber(completedCal));
        }

        task.status = "1";
        task.completedDate = serialDate;
        task.dirty = true;
    }

    public static Calendar toStartOfDayCalendar(Date d)
    {
        if (d == null)
            d = new Date();

        Date startDate = DateUtils2.startOfDay(d);

        Calendar ret = Calendar.getInstance();
        ret.setTime(startDate);
        return ret;
    }

    public static boolean isGoalActive(GoalEntity goal)
    {
        if (goal == null)
            return false;

        // these are no longer active goals
        if (goal.status.equals("2"))
            return false;

        if (goal.status.equals("3"))
            return false;

        return true;
    }

    public static boolean isTaskActive(TaskEntity task)
    {
        if (task == null)
            return false;

        // these are no longer active tasks
        if (task.status.equals("1"))
            return false;
        if (task.status.equals("3"))
            return false;
        return true;
    }

    public static void completeOpenTasks(GoalEntity goal)
    {
        if (goal != null && goal.taskList != null)
        {
            for (TaskEntity task : goal.taskList)
            {
                if (task.status.equals("0") || TextUtils.isEmpty(task.status))
                    completeTask(task, null);
            }

            goal.dirty = true;
        }
    }

    public static GoalEntity copyGoalWithoutTasks(GoalEntity goal)
    {
        if (goal == null)
            return null;

        GoalEntity res = (GoalEntity) goal.copy();

        res.taskList = null;
        res.parentProblem = goal.parentProblem;
        return res;
    }

    public static ProblemEntity copyProblemWithoutGoals(ProblemEntity problem)
    {
        if (problem == null)
            return null;

        ProblemEntity res = (ProblemEntity) problem.copy();

        res.goalList = null;
        res.parentCarePlan = problem.parentCarePlan;
        return res;
    }

    public static ProblemEntity getDirtyProblem(ProblemEntity problemEntity)
    {
        if (problemEntity == null)
            return null;

        if (problemEntity.dirty || problemEntity.hasDirtyElements)
            return problemEntity;

        return null;
    }

    public static List<String> splitIntoChunks(String txt)
    {
        if (TextUtils.isEmpty(txt))
        {
            List<String> ret = new ArrayList<>();
            ret.add("");
            return ret;
        }

        final int MAX_LEN = 3000;
        int strLen = txt.length();

        // Find out the number of chunks the string will need to be split
        // into.
        int numChunks = ((strLen + MAX_LEN) - 1) / MAX_LEN;
        int offset = 0; // Current character index in string.
        int chunkNum = 0;

        List<String> ret = new ArrayList<>();

        // Split the string up into numChunks substrings of <= maxLength
        // characters.

        while (chunkNum < numChunks)
        {
            // Extract chunk from string
            String s;
            if (chunkNum == (numChunks - 1)) // last chunk?
                s = txt.substring(offset, strLen);
            else
                s = txt.substring(offset, offset + MAX_LEN);

            ret.add(s);

            chunkNum += 1;
            offset += MAX_LEN;
        }
        return ret;
    }

    public static boolean markInterventionCompleted(InterventionEntity intervention, boolean includeScheduledIfBlank, boolean clearVarianceStatus)
    {
        if (intervention.completed)
            return true;

        if (clearVarianceStatus)
        {
            if (includeScheduledIfBlank)
                intervention.visitNote = new ArrayList<>(intervention.defaultNote);
            else
                return false;
        }

        intervention.completed = true;
        intervention.dirty = true;
        return true;
    }

    public static boolean completeScheduledInterventions(ProblemEntity problem, ArrayList<InterventionEntity> completedInterventions)
    {
        if (problem.interventionList == null)
            return true;

        boolean isAllComplete = true;
        for (InterventionEntity intervention : problem.interventionList)
        {
            // find scheduled interventions that aren't completed yet
            if (intervention.scheduledStatus.equals(CarePlanSession.ScheduleType.SCHEDULED.getNumVal()) && !intervention.completed && !intervention.deferred)
            {
                //an intervention with a blank visit note is not marked completed
                boolean markedComplete = markInterventionCompleted(
                        intervention,
                        false,
                        hasEmptyVisitNote(intervention));

                if (markedComplete)
                {
                    completedInterventions.add(intervention);
                }
                else
                {
                    isAllComplete = false;
                }
            }
        }

        return isAllComplete;
    }
}
