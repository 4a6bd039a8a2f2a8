/*
 * Builds tooltip text for brain model objects: a summary for a task group, and tooltips for a
 * single medication or a single task. Each single-item tooltip is built line by line in a
 * SpannableStringBuilder, with optional parts added on a new line only when present. Any Throwable
 * raised while building is rethrown unchanged through rethrow$.
 */
package com.brivitra.clinical.brain;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.brivitra.clinical.brain.model.Medication;
import com.brivitra.clinical.brain.model.MedicationInfo;
import com.brivitra.clinical.brain.model.TaskItem;
import com.brivitra.clinical.brain.model.Task;
import com.brivitra.clinical.brain.model.BrainTaskList;
import com.brivitra.clinical.brain.model.TaskInfo;
import com.brivitra.clinical.brain.model.TaskType;
import com.brivitra.clinical.model.mar.LinkedOrderType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

/**
 * Tooltip builders for brain model objects.
 */
public final class BrainTooltipsKt
{
    /**
     * Delegates to TaskSummaryBuilder. Callers may pass a null task type, as BrainIntervalLayout
     * does for its summary icon.
     */
    public static final CharSequence buildGroupTooltip(BrainTaskList<TaskItem> taskList, TaskType taskType, Context context)
    {
        return new TaskSummaryBuilder(taskList, taskType, context).getSummaryText();
    }

    /**
     * Lines appear in this order: high priority when flagged; then the pended text with the MAR
     * action, or the generic administration text; then MAR hold text, linked-order text and admin
     * instructions. The last three appear only when present and only when the medication has info.
     * Example: a pended, high-priority medication with a hold tooltip and nothing else gives three
     * lines.
     */
    public static final CharSequence buildMedicationTooltip(Medication medication, Context context)
    {
        try
        {
            // for medications, this is made out of:
            // *high priority
            // *the pended MAR action, or the administration text
            // *MAR hold tooltip
            // *order links
            // *admin instructions
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (medication.getIsHighPriority())
            {
                // appendln ends the high-priority line, so the next text starts below it.
                StringsKt.appendln(builder.append(context.getResources().getString(BrainStrings.brain_tooltip_high_priority)));
            }
            if (medication.getIsPended())
            {
                builder.append(context.getResources().getString(BrainStrings.brain_tooltip_pended, medication.getMARAction()));
            }
            else
            {
                // everything else
                builder.append(context.getResources().getString(BrainStrings.brain_tooltip_administration));
            }
            MedicationInfo medInfo = medication.getInfo();
            if (medInfo != null)
            {
                CharSequence marHoldTooltip = medInfo.getMarHoldTooltip();
                boolean blank;
                // Null and empty both count as blank, so an empty hold tooltip adds no empty line.
                if (marHoldTooltip != null && marHoldTooltip.length() != 0)
                {
                    blank = false;
                }
                else
                {
                    blank = true;
                }
                if (!blank)
                {
                    StringsKt.appendln(builder).append(medInfo.getMarHoldTooltip());
                }

                // This check runs only inside the info branch, so a linked medication with no info
                // shows no link text.
                if (MedicationIconsKt.isLinked(medication))
                {
                    StringsKt.appendln(builder).append(linkedOrderText(MedicationIconsKt.getLinkType(medication), context));
                }

                CharSequence adminInstructions = medInfo.getAdminInstructions();
                if (adminInstructions != null && adminInstructions.length() != 0)
                {
                    blank = false;
                }
                else
                {
                    blank = true;
                }

                if (!blank)
                {
                    // The instructions are formatted into a string resource rather than appended
                    // as raw text.
                    StringsKt.appendln(builder).append(context.getResources().getString(BrainStrings.brain_tooltip_admin_instructions, medInfo.getAdminInstructions()));
                }
            }

            return (CharSequence)builder;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    public static final CharSequence buildTaskTooltip(Task task, Context context)
    {
        try
        {
            // get the task info
            TaskInfo taskInfo = task.getInfo();
            // Comments are optional. With no info or no comments, no comment line is added.
            String tooltip = taskInfo != null ? taskInfo.getComments() : null;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (task.getIsHighPriority())
            {
                StringsKt.appendln(builder.append(context.getResources().getString(BrainStrings.brain_tooltip_high_priority)));
            }

            // Case numbers come from BrainTaskTypeSwitchMap: Administration is 1, Flowsheets 2,
            // Lab 3 and WorkList 4. Any other type maps to 0 and falls through to the worklist
            // text.
            switch(BrainTaskTypeSwitchMap.$SwitchMap$com$epic$clinical$brain$model$q[task.getTaskType().ordinal()])
            {
                case 1:
                    builder.append(context.getResources().getString(BrainStrings.brain_tooltip_administration));
                    break;
                case 2:
                    builder.append(context.getResources().getString(BrainStrings.brain_tooltip_flowsheets));
                    break;
                case 3:
                    builder.append(context.getResources().getString(BrainStrings.brain_tooltip_lab));
                    break;
                case 4:
                default:
                    builder.append(context.getResources().getString(BrainStrings.brain_tooltip_worklist));
            }

            // A non-null comment is added on its own line, even when it is empty.
            if (tooltip != null)
            {
                StringsKt.appendln(builder).append(tooltip);
            }

            return (CharSequence)builder;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Case numbers come from BrainOrderSwitchMap. An unmapped LinkedOrderType reaches the default
     * branch and throws NoWhenBranchMatchedException instead of returning text.
     */
    private static final String linkedOrderText(LinkedOrderType linkType, Context context)
    {
        String text;
        switch(BrainOrderSwitchMap.$SwitchMap$com$epic$clinical$model$mar$LinkedOrderType[linkType.ordinal()])
        {
            case 1:
                text = context.getResources().getString(BrainStrings.brain_tooltip_linked_med_or);
                break;
            case 2:
                text = context.getResources().getString(BrainStrings.brain_tooltip_linked_med_and);
                break;
            case 3:
                text = context.getResources().getString(BrainStrings.brain_tooltip_linked_med_followed_by);
                break;
            case 4:
                text = context.getResources().getString(BrainStrings.brain_tooltip_linked_med_default);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return text;
    }

    // rethrows checked exceptions from Appendable.append without declaring them
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        // The cast to T is unchecked, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow$(...) so that their
        // catch blocks end in a throw.
        throw (T) thrown;
    }
}
