/*
 * Holds the state of one care plan editing session: the loaded overall plan, the selected care
 * plan, problem, goal, task and intervention, the current edit mode, error and status messages,
 * and lookup maps built from the plan's category lists. loadOverallPlan must run first. It builds
 * an active and an inactive map for each category, reads the goal outcome settings and makes sure
 * the plan's new-item lists exist. When fresh plan data arrives, reloadSelections or
 * restoreSelection find the held entities again by id in the new objects and drop selections that
 * no longer exist. Category getters match a stored value against active entries first and fall
 * back to deactivated ones, so existing records can still show retired values.
 */
package careplan.session;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.model.IRoverSession;
import com.brivitra.haiku.resources.careplan.CarePlanRepository;
import com.brivitra.haiku.resources.careplan.entities.CarePlanEntity;
import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.InterventionEntity;
import com.brivitra.haiku.resources.careplan.entities.OverallCarePlanEntity;
import com.brivitra.haiku.resources.careplan.entities.ProblemEntity;
import com.brivitra.haiku.resources.careplan.entities.TaskEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryListEntity;
import com.brivitra.model.CategoryValue;

import app.res.StringIds;
import app.careplan.logic.CarePlanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CarePlanSession implements IRoverSession {
    /**
     * The selection fields form a chain: a problem belongs to the selected care plan, goals and
     * interventions belong to the selected problem, and a task belongs to the selected goal. Each
     * child is looked up beneath its parent, so they are rebound together.
     */
    private CarePlanEntity selectedCarePlan;
    private GoalEntity selectedGoal;
    private InterventionEntity selectedIntervention;
    private ProblemEntity selectedProblem;
    private TaskEntity selectedTask;
    private OverallCarePlanEntity overallCarePlan;
    /**
     * Set from the selected problem by markProblemDirty and cleared only by clearWorkingProblem;
     * isWorkingProblemDirty reads its dirty flags.
     */
    private ProblemEntity workingProblem;
    private String errorMessage;
    private String statusMessage;
    /**
     * Shares statusMessage with the error state, because setPendingCategories writes its title
     * into the same field that setErrorState writes.
     */
    private List<GenericCategoryEntity> pendingCategories;
    /**
     * Taken by reference from the plan's goal outcome settings. It stays null until a plan with
     * those settings is loaded, and while it is null isOutcomeMet reports false.
     */
    private List<String> metOutcomes;
    private List<String> resolveOutcomes;
    /**
     * Records which kind of item is being edited; resetStaleSelections uses it to decide which
     * selections to try to keep after the plan is replaced.
     */
    public enum EditMode {
        NONE,
        PROBLEM_EDIT,
        GOAL_EDIT,
        TASK_EDIT,
        INTERVENTION_EDIT
    }
    private EditMode editMode;
    private boolean hasError;
    // Category maps.
    private HashMap<String, CategoryValue> problemPriorityActive;
    private HashMap<String, CategoryValue> problemPriorityInactive;

    private HashMap<String, CategoryValue> goalProgressActive;
    private HashMap<String, CategoryValue> goalProgressInactive;

    private HashMap<String, CategoryValue> goalPriorityActive;
    private HashMap<String, CategoryValue> goalPriorityInactive;

    private HashMap<String, CategoryValue> taskPriorityActive;
    private HashMap<String, CategoryValue> taskPriorityInactive;

    private HashMap<String, CategoryValue> taskOutcomeActive;
    private HashMap<String, CategoryValue> taskOutcomeInactive;

    private HashMap<String, CategoryValue> goalOutcomesActive;
    private HashMap<String, CategoryValue> goalOutcomesInactive;

    private HashMap<String, CategoryValue> varianceCodesActive;
    private HashMap<String, CategoryValue> varianceCodesInactive;

    /**
     * Only stored and returned here; setRefreshNeeded is the only thing in this class that changes
     * it.
     */
    private boolean refreshNeeded;

    public CarePlanSession() {
        selectedCarePlan = null;
        selectedProblem = null;
        selectedGoal = null;
        selectedTask = null;
        selectedIntervention = null;
        // The category maps are left null, so loadOverallPlan must run before
        // getGoalProgressOptions, which reads goalProgressActive without a null check.
        editMode = EditMode.NONE;
    }

    /**
     * Pads the integer part of a priority to 100 characters with leading spaces so that plain
     * string comparison orders it numerically; the fraction is appended unchanged. For "2" and
     * "10", at the first position where the padded forms differ "2" has a space, which sorts
     * before '1', so "2" comes first. "2.5" becomes 99 spaces, then "2", then ".5". Null or empty
     * input is returned as is.
     */
    private String sortablePriority(String priority) {
        if (TextUtils.isEmpty(priority)) {
            return priority;
        }
        int decimalPointIndex = priority.indexOf(".");
        if (decimalPointIndex == -1) {
            return String.format("%100s", priority);
        }
        return String.format("%100s",priority.substring(0, decimalPointIndex))+priority.substring(decimalPointIndex);
    }
    /**
     * Each early return leaves metOutcomes and resolveOutcomes as they were, so the lists from an
     * earlier load remain when a later plan has no goal outcome settings.
     */
    private void loadGoalOutcomeSettings() {
        if (overallCarePlan == null) {
            return;
        }
        if (overallCarePlan.settings == null) {
            return;
        }
        if (overallCarePlan.settings.goalOutcomeSettings == null) {
            return;
        }
        metOutcomes = overallCarePlan.settings.goalOutcomeSettings.metOutcomes;
        resolveOutcomes = overallCarePlan.settings.goalOutcomeSettings.resolveOutcomes;
        String defaultOutcome = overallCarePlan.settings.goalOutcomeSettings.defaultOutcome;
    }

    /**
     * Called from restoreSelection after the selected problem has been rebound. Each branch tries
     * to find the selection for the current edit mode again by id under its rebound parent, and
     * returns on success. If the lookup fails, it clears the error state and falls through. Every
     * later branch also checks the mode, so a failed task, intervention or goal lookup ends in the
     * final block, which drops all lower selections and resets the edit mode.
     */
    private void resetStaleSelections() {

        EditMode mode = getEditMode();

        // First see if we have a task to remap.
        if (getSelectedGoal() != null && getSelectedTask() != null && mode == EditMode.TASK_EDIT) {
            GoalEntity thisGoal = CarePlanRepository.findGoal(getSelectedProblem(),
                    getSelectedGoal().id);
            if (thisGoal != null) {
                // The goal is rebound before the task lookup because the task is searched within
                // getSelectedGoal(); if the task is then missing, the final block sets the goal
                // back to null.
                setSelectedGoal(thisGoal);
                TaskEntity task = CarePlanRepository.findTask(getSelectedGoal(),
                        getSelectedTask().id);
                if (task != null) {
                    setSelectedTask(task);
                    return;
                }
            }
            setErrorState(false, "", "");
        }

        if (selectedIntervention != null && mode == EditMode.INTERVENTION_EDIT) {
            InterventionEntity intervention =
                    CarePlanRepository.findIntervention(getSelectedProblem(),
                    getSelectedIntervention().id);
            if (intervention != null) {
                setSelectedIntervention(intervention);
                return;
            }
            setErrorState(false, "", "");
        }

        if (selectedGoal != null && mode == EditMode.GOAL_EDIT) {
            GoalEntity thisGoal = CarePlanRepository.findGoal(getSelectedProblem(),
                    getSelectedGoal().id);
            if (thisGoal != null) {
                setSelectedGoal(thisGoal);
                return;
            }
            setErrorState(false, "", "");
            // Pending categories are cleared here for a failed goal lookup; the task and
            // intervention branches leave that to the final block.
            setPendingCategories(null, "");
        }

        // In PROBLEM_EDIT the lower selections are kept exactly as they are, without any lookup.
        if (selectedProblem != null && mode == EditMode.PROBLEM_EDIT) {
            return;
        }

        // Otherwise clear the goal, task and intervention selections and the edit state.
        setSelectedGoal(null);
        setSelectedTask(null);
        setSelectedIntervention(null);
        setErrorState(false, "", "");
        setPendingCategories(null, "");
        setEditMode(EditMode.NONE);
    }
    /**
     * Rebuilds all fourteen maps from the current plan; any category list missing from the plan
     * yields an empty map, not null. ctx must be non-null because it supplies the title of the
     * default variance entry.
     */
    private void buildCategoryMaps(Context ctx){
        if (overallCarePlan == null) {
            return;
        }
        problemPriorityActive = toCategoryMap(
                overallCarePlan.problemPriorityCategoryList, true);
        problemPriorityInactive = toCategoryMap(
                overallCarePlan.problemPriorityCategoryList, false);

        goalProgressActive = toCategoryMap(
                overallCarePlan.goalProgressCategoryList, true);
        goalProgressInactive = toCategoryMap(
                overallCarePlan.goalProgressCategoryList, false);

        goalPriorityActive = toCategoryMap(
                overallCarePlan.goalPriorityCategoryList, true);
        goalPriorityInactive = toCategoryMap(
                overallCarePlan.goalPriorityCategoryList, false);

        taskPriorityActive = toCategoryMap(
                overallCarePlan.taskPriorityCategoryList, true);
        taskPriorityInactive = toCategoryMap(
                overallCarePlan.taskPriorityCategoryList, false);

        taskOutcomeActive = toCategoryMap(
                overallCarePlan.taskOutcomeCategoryList, true);
        taskOutcomeInactive = toCategoryMap(
                overallCarePlan.taskOutcomeCategoryList, false);

        goalOutcomesActive = toCategoryMap(
                overallCarePlan.goalOutcomesCategoryList, true);
        goalOutcomesInactive = toCategoryMap(
                overallCarePlan.goalOutcomesCategoryList, false);

        varianceCodesActive = toCategoryMap(
                overallCarePlan.varianceCodesCategoryList, true);
        CategoryValue noneVariance = new CategoryValue(ctx.getString(StringIds.defaultVarianceCode), "0");
        // The extra entry is put after the list is loaded, so it replaces any active variance code
        // whose Value is also "0"; the inactive map never gets it.
        varianceCodesActive.put("0",noneVariance);
        varianceCodesInactive = toCategoryMap(
                overallCarePlan.varianceCodesCategoryList, false);
    }
    /**
     * Chooses the active list or the deactivated list and maps each entry's Value to a new
     * CategoryValue that copies its title, value and abbreviation. A null entity or list gives an
     * empty map, and when two entries share a Value only the later one is kept.
     */
    private HashMap<String, CategoryValue> toCategoryMap(
            GenericCategoryListEntity entity, boolean active) {
        HashMap<String, CategoryValue> map = new HashMap<>();
        if (entity == null) {
            return map;
        }
        List<GenericCategoryEntity> list = active ?
                entity.list : entity.deactivated;
        if (list == null) {
            return map;
        }
        CategoryValue cvEntity;
        for (GenericCategoryEntity ce : list) {
            cvEntity = new CategoryValue();
            cvEntity.setTitle(ce.Title);
            cvEntity.setValue(ce.Value);
            cvEntity.setAbbreviation(ce.Abbreviation);
            map.put(ce.Value, cvEntity);
        }
        return map;
    }

    /**
     * Problems with equal priority strings, or both without one (null or empty), are ordered by
     * display name, ignoring case. Otherwise an empty priority sorts after any non-empty one, and
     * two non-empty priorities are compared by their padded form. Example: priorities "10", "2" and "" sort as "2", "10", "".
     */
    private int compareProblems(ProblemEntity p1, ProblemEntity p2){
        if (TextUtils.equals(p1.priority, p2.priority) || TextUtils.isEmpty(p1.priority) && TextUtils.isEmpty(p2.priority)){
            return p1.displayName.compareToIgnoreCase(p2.displayName);
        } else if (TextUtils.isEmpty(p1.priority)){
            return 1;
        }
        else if (TextUtils.isEmpty(p2.priority)){
            return -1;
        }
        return sortablePriority(p1.priority).compareToIgnoreCase(sortablePriority(p2.priority));
    }

    /**
     * Replaces the held care plan with the object in the current plan that has the same id.
     * getSelectedCarePlan picks the first plan when none is held. So with a non-empty list and no
     * prior selection, the first plan matches itself and this returns true; an empty list returns
     * false.
     */
    private boolean restoreSelectedCarePlan() {
        for (CarePlanEntity thisPlan : getOverallCarePlan().carePlanList) {
            if (getSelectedCarePlan() != null
                    && thisPlan.id.equals(getSelectedCarePlan().id)) {
                setSelectedCarePlan(thisPlan);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns every active value, plus the deactivated value named by originalVal if there is one,
     * so a record that holds a retired value can still display it. The list is sorted by title,
     * ignoring case; null maps add nothing.
     */
    private List<CategoryValue> mergeCategoryValues(
            HashMap<String, CategoryValue> catVals,
            String originalVal,
            HashMap<String, CategoryValue> oldCatVals) {
        List<CategoryValue> retList = new ArrayList<>();
        if (catVals!=null) {
            retList.addAll(catVals.values());
        }
        if (!TextUtils.isEmpty(originalVal))
        {
            if (oldCatVals != null && oldCatVals.containsKey(originalVal)) {
                retList.add(oldCatVals.get(originalVal));
            }
        }
        Collections.sort(retList, new Comparator<CategoryValue>() {
            @Override
            public int compare(CategoryValue lhs, CategoryValue rhs) {
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }
        });
        return retList;
    }

    /**
     * Checks the active map first, then the inactive one; an empty originalVal, or a value found
     * in neither map, yields null.
     */
    private CategoryValue lookupCategoryValue(
            HashMap<String, CategoryValue> catVals,
            String originalVal,
            HashMap<String, CategoryValue> oldCatVals) {
        if (TextUtils.isEmpty(originalVal)) {
            return null;
        }
        if (catVals!=null) {
            if (catVals.containsKey(originalVal)) {
                return catVals.get(originalVal);
            }
        }
        if (oldCatVals != null) {
            if (oldCatVals.containsKey(originalVal)) {
                return oldCatVals.get(originalVal);
            }
        }
        return null;
    }

    public List<CategoryValue> getVarianceCodes(String originalVal) {
        return mergeCategoryValues(varianceCodesActive, originalVal, varianceCodesInactive);
    }

    public List<GenericCategoryEntity> getPendingCategories()
    {
        return pendingCategories;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Collects the problem's interventions whose parentGoal is null, in list order; the problem
     * and its interventionList must be non-null.
     */
    public List<InterventionEntity> getUnlinkedInterventions(ProblemEntity problem) {
        List<InterventionEntity> ret = new ArrayList<>();
        List<InterventionEntity> interventions = problem.interventionList;
        for (InterventionEntity thisIntervention : interventions) {
            if (thisIntervention.parentGoal == null) {
                ret.add(thisIntervention);
            }
        }
        return ret;
    }

    public int countUnlinkedInterventions(ProblemEntity problem) {
        List<InterventionEntity> unlinkedInterventions = getUnlinkedInterventions(problem);
        if (unlinkedInterventions == null) {
            return 0;
        }
        return unlinkedInterventions.size();
    }

    // Helpers to get categories.
    public List<CategoryValue> getProblemPriorities(String originalVal) {
        return mergeCategoryValues(problemPriorityActive, originalVal, problemPriorityInactive);
    }
    public CategoryValue getProblemPriority(String originalVal) {
        return lookupCategoryValue(problemPriorityActive, originalVal, problemPriorityInactive);
    }

    public ProblemEntity getWorkingProblem() {
        return workingProblem;
    }

    /**
     * Sorts a copy, so the care plan's own problemList keeps its order; returns null when there is
     * no plan or no list.
     */
    public List<ProblemEntity> getSortedProblems(CarePlanEntity carePlan){
        if(carePlan==null || carePlan.problemList==null){
            return null;
        }
        
        ArrayList<ProblemEntity> sortedProblems = new ArrayList<> (carePlan.problemList);
        Collections.sort(sortedProblems, new Comparator<ProblemEntity>() {
            @Override
            public int compare(ProblemEntity p1, ProblemEntity p2) {
                return compareProblems(p1, p2);
            }
        });
        return sortedProblems;
    }

    /**
     * Combines active and deactivated problem priorities and orders them by the padded Value,
     * case-sensitively, unlike compareProblems. It needs a loaded plan in which both lists are
     * non-null.
     */
    public ArrayList<GenericCategoryEntity> getAllProblemPriorities(){
        ArrayList<GenericCategoryEntity> sortedCats = new ArrayList<> ();
        sortedCats.addAll(getOverallCarePlan().problemPriorityCategoryList.list);
        sortedCats.addAll(getOverallCarePlan().problemPriorityCategoryList.deactivated);
        Collections.sort(sortedCats, new Comparator<GenericCategoryEntity>() {
            @Override
            public int compare(GenericCategoryEntity c1, GenericCategoryEntity c2) {
                return sortablePriority(c1.Value).compareTo(sortablePriority(c2.Value));
            }
        });
        return sortedCats;
    }

    public List<CategoryValue> getTaskOutcomes(String originalVal) {
        return mergeCategoryValues(taskOutcomeActive, originalVal, taskOutcomeInactive);
    }
    public CategoryValue getTaskOutcome(String originalVal) {
        return lookupCategoryValue(taskOutcomeActive, originalVal, taskOutcomeInactive);
    }

    public List<CategoryValue> getTaskPriorities(String originalVal) {
        return mergeCategoryValues(taskPriorityActive, originalVal, taskPriorityInactive);
    }
    public CategoryValue getTaskPriority(String originalVal) {
        return lookupCategoryValue(taskPriorityActive, originalVal, taskPriorityInactive);
    }

    public boolean hasCarePlans() {
        return overallCarePlan != null
                && overallCarePlan.carePlanList != null
                && overallCarePlan.carePlanList.size() > 0;
    }

    public boolean isWorkingProblemDirty() {
        if (workingProblem==null) {
            return false;
        }
        return workingProblem.dirty || workingProblem.hasDirtyElements;
    }
    /**
     * Makes sure the plan's lists of added and new items are non-null so callers can append
     * without checks; lists that already exist are kept. Requires a loaded plan.
     */
    public void initNewLists() {
        if (overallCarePlan.addedProblems == null) {
            overallCarePlan.addedProblems = new ArrayList<>();
        }
        if (overallCarePlan.addedGoals == null) {
            overallCarePlan.addedGoals = new ArrayList<>();
        }
        if (overallCarePlan.newProblems == null) {
            overallCarePlan.newProblems = new ArrayList<>();
        }
        if (overallCarePlan.newGoals == null) {
            overallCarePlan.newGoals = new ArrayList<>();
        }
        if (overallCarePlan.newTasks == null) {
            overallCarePlan.newTasks = new ArrayList<>();
        }
    }
    /**
     * Reports unlocked when no plan has been loaded.
     */
    public boolean isLocked() {
        if (overallCarePlan != null) {
            return overallCarePlan.locked;
        }
        return false;
    }
    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }
    /**
     * Flags the selected problem as having dirty elements and stores the result of
     * CarePlanUtils.getDirtyProblem as the working problem; with no selected problem, nothing
     * changes.
     */
    public void markProblemDirty() {
        if (getSelectedProblem() != null) {
            getSelectedProblem().hasDirtyElements = true;
            workingProblem = CarePlanUtils.getDirtyProblem(getSelectedProblem());
        }
    }
    public void setRefreshNeeded(boolean tf) {
        refreshNeeded = tf;
    }

    /**
     * Writes title into statusMessage, replacing whatever setErrorState last stored there.
     */
    public void setPendingCategories(List<GenericCategoryEntity> currentCats, String title) {
        pendingCategories = currentCats;
        statusMessage = title;
    }

    public void setErrorState(boolean tf, String errorMsg, String statusMsg) {
        hasError = tf;
        errorMessage = errorMsg;
        statusMessage = statusMsg;
    }

    public void setEditMode(EditMode mode) {
        editMode = mode;
    }

    public void setSelectedCarePlan(CarePlanEntity selectedCarePlan) {
        this.selectedCarePlan = selectedCarePlan;
    }

    // True if the outcome is one of the met outcomes for the goal.
    public boolean isOutcomeMet(String outcome) {
        if (metOutcomes == null) {
            return false;
        }
        return metOutcomes.contains(outcome);
    }

    public void setSelectedGoal(GoalEntity selectedGoal) {
        this.selectedGoal = selectedGoal;
    }

    public void setSelectedIntervention(InterventionEntity selectedIntervention) {
        this.selectedIntervention = selectedIntervention;
    }

    public void setSelectedProblem(ProblemEntity selectedProblem) {
        this.selectedProblem = selectedProblem;

    }

    public void setSelectedTask(TaskEntity selectedTask) {
        this.selectedTask = selectedTask;
    }

    /**
     * Loading a null plan stores null and skips the rest, which leaves the category maps and
     * outcome lists from any earlier load in place.
     */
    public void loadOverallPlan(OverallCarePlanEntity overallPlan, Context context) {
        overallCarePlan = overallPlan;
        if (overallCarePlan == null) {
            return;
        }
        buildCategoryMaps(context);
        loadGoalOutcomeSettings();
        initNewLists();
    }

    public void clearWorkingProblem() {
        workingProblem = null;
    }
    /**
     * All current selections are read before any setter runs, because each setter replaces the old
     * entity whose id is needed. Each one is then looked up by id beneath its reloaded parent, so
     * a child whose parent vanished is looked up against null. getSelectedCarePlan picks the first
     * plan when none is held, so a session with no care plan selected ends up selecting the first
     * plan of the new data.
     */
    public void reloadSelections(OverallCarePlanEntity updatedPlan, Context ctx) {
        loadOverallPlan(updatedPlan,ctx);
        CarePlanEntity carePlan = getSelectedCarePlan();
        ProblemEntity problem = getSelectedProblem();
        GoalEntity goal = getSelectedGoal();
        InterventionEntity intervention = getSelectedIntervention();
        TaskEntity task = getSelectedTask();
        CarePlanEntity reloadCarePlan = carePlan != null ?
                CarePlanRepository.findCarePlan(getOverallCarePlan(),
                        carePlan.id) : null;
        ProblemEntity reloadProblem = problem != null ?
                CarePlanRepository.findProblem(reloadCarePlan,
                        problem.id) : null;
        GoalEntity reloadGoal = goal != null ?
                CarePlanRepository.findGoal(reloadProblem,
                        goal.id) : null;
        InterventionEntity reloadIntervention = intervention != null ?
                CarePlanRepository.findIntervention(reloadProblem,
                        intervention.id) : null;
        TaskEntity reloadTask = task != null ? CarePlanRepository.findTask(reloadGoal,
                task.id) : null;
        setSelectedCarePlan(reloadCarePlan);
        setSelectedProblem(reloadProblem);
        setSelectedGoal(reloadGoal);
        setSelectedIntervention(reloadIntervention);
        setSelectedTask(reloadTask);
    }

    /**
     * The problem is selected first because markProblemDirty works on getSelectedProblem().
     */
    public void setWorkingProblem(ProblemEntity entity) {
        setSelectedProblem(entity);
        markProblemDirty();
    }

    /**
     * Looks up the selected care plan and problem again in the current overall plan
     * and remaps the lower level selections.
     *
     * @return true if the selected problem was found again.
     */
    public boolean restoreSelection() {
        // A false result clears the edit mode, error state and pending categories but leaves the
        // stored goal, task and intervention selections as they were.
        if (!restoreSelectedCarePlan() || getSelectedProblem() == null) {
            setEditMode(EditMode.NONE);
            setErrorState(false, "", "");
            setPendingCategories(null, "");
            return false;
        }

        ProblemEntity thisProblem = CarePlanRepository.findProblem(getSelectedCarePlan(),
                getSelectedProblem().id);

        if (thisProblem != null) {
            // resetStaleSelections must run after the problem is rebound, because its goal and
            // intervention lookups search getSelectedProblem().
            setSelectedProblem(thisProblem);
            resetStaleSelections();
            return true;
        }

        setEditMode(EditMode.NONE);
        setErrorState(false, "", "");
        setPendingCategories(null, "");

        return false;
    }

    public boolean hasError() {
        return hasError;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    /**
     * Picks the first care plan on demand when none is held; this needs a loaded plan with a
     * non-null carePlanList.
     */
    public CarePlanEntity getSelectedCarePlan() {
        if (selectedCarePlan == null
                && getOverallCarePlan().carePlanList.size() != 0) {
            setSelectedCarePlan(getOverallCarePlan().carePlanList.get(0));
        }
        return selectedCarePlan;
    }

    public GoalEntity getSelectedGoal() {
        return selectedGoal;
    }

    public InterventionEntity getSelectedIntervention() {
        return selectedIntervention;
    }

    public ProblemEntity getSelectedProblem() {
        return selectedProblem;
    }

    public TaskEntity getSelectedTask() {
        return selectedTask;
    }

    public OverallCarePlanEntity getOverallCarePlan() {
        return overallCarePlan;
    }
    // Helpers to get categories.
    public CategoryValue getGoalOutcome(String originalVal) {
        return lookupCategoryValue(goalOutcomesActive, originalVal, goalOutcomesInactive);
    }

    public List<CategoryValue> getGoalPriorities(String originalVal) {
        return mergeCategoryValues(goalPriorityActive, originalVal, goalPriorityInactive);
    }
    public CategoryValue getGoalPriority(String originalVal) {
        return lookupCategoryValue(goalPriorityActive, originalVal, goalPriorityInactive);
    }

    /**
     * Builds the list of choices for a goal's progress. It takes each preferred option that is
     * active, in the given order, then adds the current outcome if it was not already among them,
     * taken from the active map or else the inactive one. Example: preferred ["A","B"] with only
     * "A" active and an inactive outcome "C" gives A and C, which are then sorted by title,
     * ignoring case.
     */
    public List<CategoryValue> getGoalProgressOptions(String outcome, List<String> preferredOptions) {
        List<CategoryValue> ret = new ArrayList<>();
        boolean foundOutcome = false;
        if (preferredOptions != null) {
            for (int i = 0; i < preferredOptions.size(); i++) {
                if (goalProgressActive.containsKey(preferredOptions.get(i))) {
                    ret.add(goalProgressActive.get(preferredOptions.get(i)));
                    if (preferredOptions.get(i).equals(outcome)) {
                        foundOutcome = true;
                    }
                }
            }
        }
        if (!foundOutcome && !TextUtils.isEmpty(outcome)) {
            if (goalProgressActive.containsKey(outcome)) {
                ret.add(goalProgressActive.get(outcome));
            } else {
                if (goalProgressInactive.containsKey(outcome)) {
                    ret.add(goalProgressInactive.get(outcome));
                }
            }
        }
        Collections.sort(ret, new Comparator<CategoryValue>() {
            @Override
            public int compare(CategoryValue lhs, CategoryValue rhs) {
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }
        });
        return ret;
    }
    /**
     * Returns an empty string rather than null for empty or unknown values, checking active titles
     * before inactive ones.
     */
    public String getGoalProgressTitle(String originalValue) {
        if (TextUtils.isEmpty(originalValue)) {
            return "";
        }
        if (this.goalProgressActive!=null && this.goalProgressActive.containsKey(originalValue)) {
            return this.goalProgressActive.get(originalValue).getTitle();
        }
        if (this.goalProgressInactive!=null && this.goalProgressInactive.containsKey(originalValue)) {
            return this.goalProgressInactive.get(originalValue).getTitle();
        }
        return "";
    }


    public CategoryValue getGoalProgress(String originalValue) {
        return lookupCategoryValue(goalProgressActive, originalValue, goalProgressInactive);
    }

    public CategoryValue getVarianceCode(String originalValue) {
        return lookupCategoryValue(varianceCodesActive, originalValue, varianceCodesInactive);
    }

	/**
	 * Each constant carries a numeric code string, set in its declaration and returned by
	 * getNumVal.
	 */
	public enum ScheduleType {
        INPATIENT("3"), PRN("2"), SCHEDULED("1"), NOT_SCHEDULED("0");
        private String numVal;
        ScheduleType(String numVal) {
            this.numVal = numVal;
        }
        public String getNumVal() {
            return numVal;
        }
    }

    /**
     * The data model for visit frequency which consists of four options.
     *
     */
    public enum VisitFrequency {
         /**
          * getNumVal returns the code string given to each constant in its declaration.
          */
         EACH_VISIT("27001"), ALTERNATE_VISITS("27002"),SELECTED_VISITS("27003"), PRN("27004");
        private String val;
        VisitFrequency(String val) {
            this.val = val;
        }
        public String getNumVal() {
            return val;
        }
    }



    @Override
    public HandleCloseResult handleClose(Context context) {
        return null;
    }

    @Override
    public void close() {
    }
}
