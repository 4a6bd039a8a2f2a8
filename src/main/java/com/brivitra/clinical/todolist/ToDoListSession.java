package com.brivitra.clinical.todolist;

import android.content.Context;

import com.brivitra.clinical.model.IRoverSession;
import com.brivitra.clinical.todolist.adapter.EpisodeHeaderItem;
import com.brivitra.clinical.todolist.adapter.ListItem2;
import com.brivitra.clinical.todolist.adapter.TaskItem;
import com.brivitra.clinical.todolist.adapter.TaskLockState;
import com.brivitra.clinical.todolist.edit.CarePlanTask;
import com.brivitra.clinical.todolist.sorting.CompositeComparator;
import com.brivitra.clinical.todolist.sorting.DueDateSort;
import com.brivitra.clinical.todolist.sorting.PrioritySort;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.todolist.common.TaskIdentifier;
import com.brivitra.haiku.resources.todolist.entities.EpisodeTasksEntity;
import com.brivitra.haiku.resources.todolist.entities.FiltersEntity;
import com.brivitra.haiku.resources.todolist.entities.ToDoListEntity;
import com.brivitra.haiku.resources.todolist.entities.ToDoTaskEntity;
import com.brivitra.haiku.resources.todolist.entities.ToDoTaskListEntity;
import com.brivitra.model.CategoryValue;
import com.brivitra.switchboard.resources.ResourceClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToDoListSession implements IRoverSession {
    /**
     * Set by activateItem and by updateFilters when a flag actually changes. Cleared only by
     * clearDirty.
     */
    private boolean dirty;
    private boolean backStackPopped;
    private boolean filterApplied;
    private boolean prnOnly;
    private boolean taskDetailOpen;
    private ToDoListEntity toDoList;
    private TaskIdentifier selectedTask;
    private TaskItem activeItem;
    private boolean hideDiscipline;
    private ToDoTaskListEntity taskList;
    private ResourceClient<ToDoTaskListEntity> taskListClient;

    private String errorMessage;
    private EpisodeHeaderItem defaultEpisodeGroup;
    /**
     * Insertion order keeps episodes in the order the task list returned them, and findTask and
     * hasFlaggedTask scan in that order.
     */
    private Map<EpisodeHeaderItem, List<CarePlanTask>> episodeTaskMap = new LinkedHashMap<>();
    /**
     * The order of these keys is the index order used by updateFilters and applyFilters: this
     * visit, my discipline, PRN, completed, overdue.
     */
    private Map<String, Boolean> filterStates = new LinkedHashMap<>();
    private HashMap<String, CategoryValue> priorityValuesTrue;
    private HashMap<String, CategoryValue> priorityValuesFalse;
    private HashMap<String, CategoryValue> outcomeValuesTrue;
    private HashMap<String, CategoryValue> outcomeValuesFalse;

    @Override
    public void close() {

    }

    @Override
    public HandleCloseResult handleClose(Context context)
    {
        return null;
    }


    private void updateOutcomeMaps() {
        this.outcomeValuesTrue = TodoListUtils.toCategoryMap(getToDoList().taskOutcomes, true);
        this.outcomeValuesFalse = TodoListUtils.toCategoryMap(getToDoList().taskOutcomes, false);
    }


    private void updatePriorityMaps()
    {
        this.priorityValuesTrue = TodoListUtils.toCategoryMap(getToDoList().taskPriorities, true);
        this.priorityValuesFalse = TodoListUtils.toCategoryMap(getToDoList().taskPriorities, false);
    }

    private String getUserDisciplineError(ToDoTaskEntity task, Context context)
    {
        if (!task.userHasProperDiscipline)
        {
            return context.getString(ToDoListStringIds.noDisciplineMessage);
        }

        if (!TodoListUtils.isCompleted(task))
        {
            return context.getString(ToDoListStringIds.taskLockedMessage);
        }
        return null;
    }

    private CarePlanTask createTaskItem(ToDoTaskEntity entity, DateFormatter dateFormatter, Context context) {

        CarePlanTask item = new CarePlanTask(entity);
        item.category = getPriorityEntity(entity.priority);
        getOutcomeEntity(entity.outcome);
        item.sortKey = TodoListUtils.getPriority(item.category, context);
        // Keeps only the text before the first space of the formatted completed value, so a
        // formatted "X Y" yields "X".
        item.readOnlyNote = TodoListUtils.formatDueDateTime(entity.completedDate, dateFormatter, context).split(" ")[0];
        item.categoryName = TodoListUtils.formatDueDateTime(entity.dueDate, dateFormatter, context);
        item.readOnlyReason = getTaskStatusText(entity, context);
        // The lock state and discipline error are computed separately from the status text, and
        // their precedence differs from it.
        item.episode = getTaskLockState(entity);
        item.episodeName = getUserDisciplineError(entity, context);

        return item;
    }

    private String getTaskStatusText(ToDoTaskEntity entity, Context context) {
        // Precedence: read-only first, then the PRN-only error message (which may be null), then
        // missing discipline; otherwise no status text.
        if(isHideDiscipline()) {
            return context.getString(ToDoListStringIds.readOnlyMessage);
        }
        if (isPrnOnly())
        {
            return getErrorMessage();
        }
        if (!entity.userHasProperDiscipline)
        {
            return context.getString(ToDoListStringIds.noDisciplineMessage);
        }

        return null;
    }
    private void loadFilters(Context context)
    {
        // Keys are localized labels. Calling this again updates values in place, because put on an
        // existing LinkedHashMap key keeps its position, so the index order survives reloads.
        filterStates.put(context.getString(ToDoListStringIds.filterThisVisit), taskList.filters.showThisVisit);
        filterStates.put(context.getString(ToDoListStringIds.filterMyDiscipline), taskList.filters.showMyDiscipline);
        filterStates.put(context.getString(ToDoListStringIds.filterPrn), taskList.filters.showPRN);
        filterStates.put(context.getString(ToDoListStringIds.filterCompleted), taskList.filters.showCompleted);
        filterStates.put(context.getString(ToDoListStringIds.filterOverdue), taskList.filters.showOverdue);
    }

    // Copy the changed filter values into the task list's filters.
    private void applyFilters(boolean[] changedFilters) {
        FiltersEntity filters = taskList.filters;
        // The array needs at least five entries, in the same order loadFilters inserts the labels;
        // a shorter one throws ArrayIndexOutOfBoundsException.
        filters.showThisVisit = changedFilters[0];
        filters.showMyDiscipline = changedFilters[1];
        filters.showPRN = changedFilters[2];
        filters.showCompleted = changedFilters[3];
        filters.showOverdue = changedFilters[4];
    }


    /**
     * Based on returned values, determine if the selected task has been updated.
     * If so, update the selected task with the new 'taskInstant' value that comes back with PRN tasks.
     *
     * @param task the current task of interest
     */
    private void updateSelectedTask(ToDoTaskEntity task)
    {
        if (selectedTask == null)
        {
            return;
        }

        // Example: selected (T, a) and a returned task with id T, previousInstant a and
        // taskInstant b. The two identifiers are equal, so the selection becomes (T, b).
        TaskIdentifier id = new TaskIdentifier(task.taskId, task.previousInstant);
        if (selectedTask.equals(id))
        {
            selectedTask = new TaskIdentifier(task.taskId, task.taskInstant);
        }
    }

    private TaskLockState getTaskLockState(ToDoTaskEntity task)
    {
        // Order matters: missing discipline locks even in read-only or PRN-only mode, and those
        // modes disable without a lock before completion is checked.
        if (!task.userHasProperDiscipline)
        {
            return TaskLockState.DisabledLock;
        }

        if (isHideDiscipline() || isPrnOnly())
        {
            return TaskLockState.DisabledNoLock;
        }

        if (!TodoListUtils.isCompleted(task))
        {
            return TaskLockState.DisabledLock;
        }

        return null;
    }

    public CategoryValue getOutcomeValue(String categoryId) {
        return TodoListUtils.findCategory(outcomeValuesTrue, categoryId, outcomeValuesFalse);
    }

    public GenericCategoryEntity getPriorityEntity(String categoryId)
    {
        return TodoListUtils.findCategoryEntity(getToDoList().taskPriorities, categoryId);
    }

    public boolean isFilterEnabled(String filterName)
    {
        // An unknown label returns false instead of unboxing a null Boolean.
        if (filterStates.get(filterName) == null)
        {
            return false;
        }

        return filterStates.get(filterName);
    }

    public boolean hasFlaggedTask() {
        for(EpisodeHeaderItem episode : episodeTaskMap.keySet()) {
            // Returns on the first dirty task. Every episode key has a list from loadEpisodes, so
            // the inner get is non-null.
            for(CarePlanTask item : episodeTaskMap.get(episode)) {
                if(item.isDirty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasEpisodes() {
        // Null-safe, unlike the filter getters: a missing task list or episode list counts as no
        // episodes.
        if (taskList != null && taskList.episodeTasks != null && taskList.episodeTasks.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasPendingChanges()
    {
        return dirty;
    }

    public boolean hasChangesOrFlagged() {
        return dirty || hasFlaggedTask();
    }

    public boolean isPrnOnly()
    {
        return prnOnly;
    }

    public boolean isFilterApplied() {
        return filterApplied;
    }

    public void activateItem(TaskItem currentItem) {

        // Example: with no active item, the argument becomes active and is marked dirty. With one
        // already active, that existing item is marked instead and the argument is ignored. The
        // argument must be non-null when nothing is active.
        if (getCurrentItem() == null) {
            setActiveItem(currentItem);
        }

        getCurrentItem().setDirty(true);
        dirty = true;
    }


    public void loadEpisodes(DateFormatter dateFormatter, Context context) {

        // Rebuilt from scratch on each call, so edited CarePlanTask objects from an earlier load
        // are replaced.
        episodeTaskMap.clear();
        defaultEpisodeGroup = null;
        for (EpisodeTasksEntity episode : getTaskList().episodeTasks) {
            EpisodeHeaderItem episodeItem = new EpisodeHeaderItem(episode);
            List<CarePlanTask> tasks = new ArrayList<>();
            for (ToDoTaskEntity task : episode.tasks) {
                CarePlanTask item = createTaskItem(task, dateFormatter, context);
                tasks.add(item);
            }

            List<Comparator<ListItem2>> comparators = new ArrayList<>();
            // DueDateSort is listed before PrioritySort in the composite comparator, and the sort
            // is applied within each episode separately.
            comparators.add(new DueDateSort(dateFormatter));
            comparators.add(new PrioritySort(dateFormatter));

            Collections.sort(tasks, new CompositeComparator(comparators));
            episodeTaskMap.put(episodeItem, tasks);
            if (defaultEpisodeGroup == null) {
                defaultEpisodeGroup = episodeItem;
            }
        }

        setEpisodeTaskMap(episodeTaskMap);

        // A default group survives only with exactly one episode. With none it stays null, and
        // with two or more it is reset to null.
        if (episodeTaskMap.size() > 1) {
            defaultEpisodeGroup = null;
        }
    }

    public void setFilterApplied(boolean filterApplied) {
        this.filterApplied = filterApplied;
    }

    public void setActiveItem(TaskItem activeItem) {
        this.activeItem = activeItem;
        if (activeItem != null) {
            selectedTask = activeItem.getTaskIdentifier();
        }
    }
    public void setHideDiscipline(boolean hideDiscipline) {
        this.hideDiscipline = hideDiscipline;
    }

    public void setEpisodeTaskMap(Map<EpisodeHeaderItem, List<CarePlanTask>> episodeTaskMap) {
        this.episodeTaskMap = episodeTaskMap;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setDefaultEpisodeGroup(EpisodeHeaderItem defaultGroup) {
        this.defaultEpisodeGroup = defaultGroup;
    }


    public void setBackStackPopped(boolean backStackPopped) {
        this.backStackPopped = backStackPopped;
    }

    public void setPrnOnly(boolean prnOnly) {
        this.prnOnly = prnOnly;
    }

    public void setSelectedTask(TaskIdentifier activeTask) {
        this.selectedTask = activeTask;
    }

    public boolean hasVisibleFilter() {
        // Requires setTaskList to have run. True when any one of the five flags is on.
        FiltersEntity filters = taskList.filters;
        return filters.showThisVisit || filters.showOverdue || filters.showCompleted ||
                filters.showMyDiscipline || filters.showPRN;
    }

    public void setTaskDetailOpen(boolean taskDetailOpen) {
        this.taskDetailOpen = taskDetailOpen;
    }

    public void clearDirty()
    {
        dirty = false;
    }

    public void setTaskListClient(ResourceClient<ToDoTaskListEntity> taskListClient) {
        this.taskListClient = taskListClient;
    }

    public HashMap<String, String> buildDetailMap(TaskItem task, Context context) {
        // A LinkedHashMap keeps the rows in the order they are put. Two labels that resolve to the
        // same text would overwrite each other.
        HashMap<String, String> DetailItems = new LinkedHashMap<>();

        // Only CarePlanTask adds the five care-plan rows. Every task gets the frequency and
        // category rows after them.
        if (task instanceof CarePlanTask) {
            CarePlanTask careTask = (CarePlanTask) task;
            DetailItems.put(context.getString(ToDoListStringIds.detailDescriptions),
                    TodoListUtils.joinLines(careTask.getDescriptions()));
            DetailItems.put(context.getString(ToDoListStringIds.detailProblem), careTask.getProblem());
            DetailItems.put(context.getString(ToDoListStringIds.detailGoal), careTask.getGoal());
            DetailItems.put(context.getString(ToDoListStringIds.detailIntervention), careTask.getIntervention());
            DetailItems.put(context.getString(ToDoListStringIds.detailDiscipline), careTask.getDisciplineName());
        }

        DetailItems.put(context.getString(ToDoListStringIds.detailFrequency), task.getFrequency());
        DetailItems.put(context.getString(ToDoListStringIds.detailCategory), task.getCategoryName());

        return DetailItems;
    }

    public void setTaskList(ToDoTaskListEntity taskList, Context context) {
        // loadFilters and the error message both read the new list, so the filter getters are
        // usable only after this call.
        this.taskList = taskList;
        loadFilters(context);
        setErrorMessage(this.taskList.errorMessage);
    }

    public TaskItem getCurrentItem()
    {
        return this.activeItem;
    }

    public void setToDoList(ToDoListEntity toDoList)
    {
        this.toDoList = toDoList;
        // Both lookup maps are rebuilt on every call, so they always match the current list.
        updatePriorityMaps();
        updateOutcomeMaps();
    }

    public boolean isHideDiscipline() {
        return hideDiscipline;
    }

    public void updateFilters(boolean[] filterStatus) {
        List<String> filterLabels = new ArrayList<>();
        filterLabels.addAll(filterStates.keySet());

        int index = 0;
        // Updating the value of an existing key is not a structural change to the LinkedHashMap,
        // so putting during this iteration is allowed.
        for (String label: filterStates.keySet())
        {
            // Example: states [on, off, off, off, off] with input [on, on, off, off, off] flip
            // only the second label and set dirty. Identical input leaves dirty unchanged.
            if (filterStatus[index] != filterStates.get(label))
            {
                filterStates.put(label, filterStatus[index]);
                dirty = true;
            }
            ++index;
        }

        // All five values are written into the task list's filters, whether or not they changed.
        applyFilters(filterStatus);
    }

    public Map<EpisodeHeaderItem, List<CarePlanTask>> getEpisodeTaskMap()
    {
        return this.episodeTaskMap;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public EpisodeHeaderItem getDefaultEpisodeGroup()
    {
        return defaultEpisodeGroup;
    }

    public void updatePrnTasks(List<ToDoTaskEntity> prnTaskTasks)
    {
        // Null or empty input is a no-op. Only tasks flagged PRN can move the selected task to a
        // new instant.
        if (prnTaskTasks == null || prnTaskTasks.isEmpty())
        {
            return;
        }

        for (ToDoTaskEntity prnTask : prnTaskTasks)
        {
            if (prnTask.PRN)
            {
                updateSelectedTask(prnTask);
            }
        }
    }

    public boolean isBackStackPopped() {
        return backStackPopped;
    }

    public TaskIdentifier getSelectedTask() {
        return selectedTask;
    }

    public ArrayList<String> getFilterLabels(Context context) {
        // Returns a fresh copy in filter index order, so callers can modify it without touching
        // filterStates.
        ArrayList<String> filterLabels = new ArrayList<>();
        filterLabels.addAll(filterStates.keySet());
        return filterLabels;
    }

    public boolean isTaskDetailOpen() {
        return taskDetailOpen;
    }

    public List<CategoryValue> getPriorityValues(String categoryId)
    {
        return TodoListUtils.sortedCategoryValues(priorityValuesTrue, categoryId, priorityValuesFalse);
    }

    public CategoryValue getPriorityValue(String priorityId)
    {
        return TodoListUtils.findCategory(priorityValuesTrue, priorityId, priorityValuesFalse);
    }

    public ResourceClient<ToDoTaskListEntity> getTaskListClient()
    {
        return taskListClient;
    }

    public ToDoTaskListEntity getTaskList() {
        return taskList;
    }

    public ToDoListEntity getToDoList() {
        return toDoList;
    }

    public boolean isShowCompleted()
    {
        // These filter getters read taskList.filters directly and require setTaskList to have run.
        return taskList.filters.showCompleted;
    }

    public boolean isShowMyDiscipline()
    {
        return taskList.filters.showMyDiscipline;
    }

    public boolean isShowOverdue()
    {
        return taskList.filters.showOverdue;
    }

    public boolean isShowPRN()
    {
        return taskList.filters.showPRN;
    }

    public boolean isShowThisVisit()
    {
        return taskList.filters.showThisVisit;
    }

    public CarePlanTask findTask(TaskIdentifier task)
    {
        // Linear search over all episodes in map order. Returns the first task whose identifier
        // equals the argument, or null.
        for (EpisodeHeaderItem episode : episodeTaskMap.keySet())
        {
            List<CarePlanTask> tasks = episodeTaskMap.get(episode);
            for (CarePlanTask wrapper : tasks)
            {
                if (wrapper.getTaskIdentifier().equals(task))
                {
                    return wrapper;
                }
            }
        }
        return null;
    }

    public GenericCategoryEntity getOutcomeEntity(String categoryId)
    {
        return TodoListUtils.findCategoryEntity(getToDoList().taskOutcomes, categoryId);
    }
    public List<CategoryValue> getOutcomeValues(String categoryId)
    {
        // Delegates to the same True/False outcome maps that setToDoList built.
        return TodoListUtils.sortedCategoryValues(outcomeValuesTrue, categoryId, outcomeValuesFalse);
    }
}
