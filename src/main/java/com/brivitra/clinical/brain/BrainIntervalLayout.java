/*
 * Shows the tasks of one time interval either as a row of task icons or as a single summary icon.
 * initViews inflates the layout into this FlexboxLayout and builds one TaskIconView slot per
 * TaskType. bindPatient and bindSummary each start with resetSlots and then hand out slots in
 * order through a ListIterator, so every bind redraws from a blank state. The slot list and the
 * summary icon are the only state shared between these calls.
 */
package com.brivitra.clinical.brain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivitra.clinical.brain.model.TaskItem;
import com.brivitra.clinical.brain.model.ShiftWorklist;
import com.brivitra.clinical.brain.model.BrainTaskList;
import com.brivitra.clinical.brain.model.TaskType;
import com.brivitra.clinical.brain.model.TimeSlot;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class BrainIntervalLayout extends FlexboxLayout
{

    /**
     * Summary icon. It is made visible only in the active-task case of bindPatient and is hidden
     * again by every reset.
     */
    private ImageView iconView;

    /**
     * Holds one slot per TaskType, filled in initViews. The list order is the order in which icons
     * are handed out.
     */
    private List<TaskIconView> slots = new ArrayList<>();

    public BrainIntervalLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    /**
     * Returns every slot to its reset state and hides the summary icon, so a reused row keeps
     * nothing from its last bind. INVISIBLE keeps the first slot's space in the flex layout, so
     * the row keeps one icon's size even when nothing is bound.
     */
    private void resetSlots()
    {
        iconView.setVisibility(GONE);
        for(TaskIconView slot : slots)
        {
            slot.reset();
        }
        //the first slot stays invisible rather than gone
        slots.get(0).setVisibility(INVISIBLE);
    }

    /**
     * Builds a hidden, wrap-content slot. The horizontal margin dimension is also used as padding
     * on all four sides.
     */
    private TaskIconView createSlot()
    {
        TaskIconView slot = new TaskIconView(getContext());

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        int horizontalMargin = getResources().getDimensionPixelSize(BrainDimensionIds.task_icon_horizontal_margin);
        int verticalMargin = getResources().getDimensionPixelSize(BrainDimensionIds.task_icon_vertical_margin);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        slot.setLayoutParams(params);
        slot.setPadding(horizontalMargin, horizontalMargin, horizontalMargin, horizontalMargin);
        slot.setVisibility(GONE);

        return slot;
    }

    protected void initViews()
    {
        View view = ViewGroup.inflate(this.getContext(), BrainLayoutIds.brain_interval_layout, this);

        iconView = (ImageView) view.findViewById(BrainIds.interval_icon);

        // Clearing first keeps the slot count equal to the TaskType count if this runs more than
        // once.
        slots.clear();
        FlexboxLayout taskLayout = view.findViewById(BrainIds.interval_task_layout);
        for(int i = 0; i < TaskType.values().length; i++)
        {
            //create slots
            TaskIconView slot = createSlot();
            slots.add(slot);
            taskLayout.addView(slot);
        }

        // This is the same invisible placeholder that resetSlots restores, so a row that is never
        // bound still takes up one icon's space.
        slots.get(0).setVisibility(INVISIBLE);
    }

    /**
     * A time slot that has tasks, with showActiveTasks true, gets only the summary icon and a
     * tooltip over all its tasks. Otherwise one icon is bound per type: types with incomplete
     * tasks come first in TaskType order, then fully complete types. Example: Flowsheets with one
     * incomplete task and Lab with all tasks done bind as slot 0 Flowsheets and slot 1 Lab.
     */
    public void bindPatient(TimeSlot timeSlot, Boolean showActiveTasks)
    {
        //reset the layout
        resetSlots();

        // show the summary icon with its tooltip
        if(timeSlot.hasTasks() && showActiveTasks)
        {
            iconView.setVisibility(VISIBLE);
            // No single task type applies to the summary, so null is passed as the type.
            CharSequence tooltip = BrainTooltipsKt.buildGroupTooltip(timeSlot.getTasks(), null, getContext());
            ViewUtilsKt.setRoverToolTip(iconView, tooltip);
            return;
        }

        // show task icons
        ListIterator<TaskIconView> slotIterator = slots.listIterator();

        // Types whose tasks are all complete. They take slots only after the loop below, so
        // partial types are shown first.
        List<TaskType> fullTypes = new ArrayList<>();
        for(TaskType taskType : TaskType.values())
        {
            BrainTaskList<TaskItem> typedTasks = timeSlot.getTasksOfType(taskType);
            if(!typedTasks.isEmpty())
            {
                BrainTaskList<TaskItem> incompleteTypedTasks = typedTasks.getIncomplete();
                if(incompleteTypedTasks.isEmpty())
                {
                    //this is the list of types that should display as full
                    fullTypes.add(taskType);
                }
                else if(slotIterator.hasNext())
                {
                    // Each type takes at most one slot, and initViews builds one slot per type, so
                    // with those slots the iterator does not run out.
                    TaskIconView slot = slotIterator.next();
                    slot.bindTasks(taskType, typedTasks, incompleteTypedTasks, showActiveTasks);
                }
            }
        }

        //put the full tasks at the end so the partial tasks will display first
        for(TaskType type : fullTypes)
        {
            if(slotIterator.hasNext())
            {
                BrainTaskList<TaskItem> completeTasks = timeSlot.getTasksOfType(type);
                TaskIconView slot = slotIterator.next();
                // The incomplete group passed here is always empty, since only fully complete
                // types were collected.
                slot.bindTasks(type, completeTasks, completeTasks.getIncomplete(), showActiveTasks);
            }
        }

    }

    /**
     * Binds one icon for each TaskType that has past tasks in the worklist, in TaskType order. The
     * summary icon stays hidden.
     */
    public void bindSummary(ShiftWorklist worklist)
    {
        resetSlots();

        ListIterator<TaskIconView> slotIterator = slots.listIterator();
        for(TaskType taskType : TaskType.values())
        {
            BrainTaskList<TaskItem> pastTasks = worklist.getPastTasksByType(taskType);
            if(!pastTasks.isEmpty() && slotIterator.hasNext())
            {
                TaskIconView slot = slotIterator.next();
                slot.bindPriorTasks(taskType, pastTasks);
            }
        }
    }

}
