/*
 * Renders one care-plan goal inside a RecyclerView row: its title, status icon and tooltip. Below
 * that it shows one of two things. When the presenter reports unsaved changes, it shows the goal's
 * interventions grouped into scheduled, PRN, not-scheduled and inpatient sections. Otherwise it
 * shows the goal's sorted task rows, nested holders for linked short goals, and an add-task row.
 * bind must run before any other method, because it sets the context, inflater, presenter and
 * fragment that every helper reads. Each task and intervention row gets a view id from makeViewId,
 * so the checkbox handlers can find that row again after changing the entity and rebind it in
 * place. The section-header flags and childHolders are per-bind state that the matching bind step
 * resets before it fills its containers.
 */
package app.careplan.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.InterventionEntity;
import com.brivitra.haiku.resources.careplan.entities.TaskEntity;
import com.brivitra.util.DateUtils2;
import com.brivitra.util.EpochDateUtils;

import app.res.AttrRes;
import app.res.ColorResources;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.LongRangeGoalLinker;
import app.careplan.logic.ViewHelper;
import careplan.session.CarePlanSession;
import app.careplan.view.ProblemDetailView;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * View lookups happen once in the constructor, and bind may be called again on the same holder.
 * Each container-filling step therefore empties its container first, so rows from an earlier goal
 * do not pile up.
 */
public class GoalViewHolder  extends RecyclerView.ViewHolder
{
    private TextView titleView;
    private ImageView statusIcon;
    private LinearLayout actionsContainer;
    private Button addButton;
    private LinearLayout addRow;
    /**
     * The inflater, context and settings are only valid after bind has run; the constructor leaves
     * them null.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the presenter's data context and is used only to format the resolved date in the
     * outcome tooltip.
     */
    private DateFormatter settings;
    private CarePlanFragment fragment;
    private ProblemDetailView presenter;
    private GoalEntity goal;
    /**
     * Points at goal.taskList itself, not a copy, so sortTasks reorders the goal's own list.
     */
    private List<TaskEntity> tasks;
    /**
     * Created fresh by bindChildGoals and filled by addChildGoal; it stays null until
     * bindChildGoals first runs, which findGoalScrollOffset checks for.
     */
    private List<GoalViewHolder> childHolders;

    private LinearLayout rootLayout;
    private LinearLayout tasksContainer;
    private LinearLayout scheduledContainer;
    private LinearLayout prnContainer;
    private LinearLayout notScheduledContainer;
    private LinearLayout inpatientContainer;
    private LinearLayout childGoalsContainer;

    /**
     * These flags make sure each intervention section gets its header only once, before its first
     * row; bindInterventions clears them together with the sections.
     */
    private boolean hasScheduledHeader;
    private boolean hasPrnHeader;
    private boolean hasNotScheduledHeader;
    private boolean hasInpatientHeader;

    /**
     * @param goal the goal to bind to the UI
     * @param presenter the presenter associated with the details view
     * @param fragment the fragment that created the presenter
     */
    public void bind(GoalEntity goal, ProblemDetailView presenter, CarePlanFragment fragment) {
        this.goal = goal;
        this.presenter = presenter;
        // The presenter must also be a ProblemDetailFragment, or this cast throws
        // ClassCastException; its context drives all inflation and resource lookups.
        this.context = ((CarePlanFragment) presenter).getContext();
        this.settings = this.presenter.getDataContext();

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;

        // The goal header is always bound first. This sets the status icon before anything calls
        // getIndent, which measures that icon.
        bindGoal();
        // In unsaved-changes mode only intervention rows are built; each branch first clears the
        // rows the other mode built, so a holder rebound after the mode flips shows no stale rows.
        if (this.presenter.hasUnsavedChanges()) {
            tasksContainer.removeAllViews();
            if (childGoalsContainer != null) {
                childGoalsContainer.removeAllViews();
            }
            if (addRow != null && addRow.getParent() != null) {
                ((ViewGroup) addRow.getParent()).removeView(addRow);
            }
            bindInterventions();
        } else {
            scheduledContainer.removeAllViews();
            prnContainer.removeAllViews();
            notScheduledContainer.removeAllViews();
            inpatientContainer.removeAllViews();
            bindTasks();
            bindChildGoals();
            bindActions(fragment);
        }
    }


    // Horizontal padding to offset task rows under goals, computed once from the
    // width of the status icon and the left padding of the title.
    private int cachedIndent = -1;

    /**
     * @return the indentation in pixels for the tasks/actions of the goal
     */
    private int getIndent() {
        // Worked example: icon paddings 8 and 8 with a 24 px drawable give 40; with a title left
        // padding of 0, the cached indent is 40 px.
        if (cachedIndent < 0) {
            cachedIndent = getIconWidth() + titleView.getPaddingLeft();
        }
        return cachedIndent;
    }


    /**
     * @return width of the status icon, or 0 if it is not set yet
     */
    private int getIconWidth() {
        // The drawable is measured whatever the icon's visibility is; only a missing drawable
        // counts as zero width.
        Drawable mIconDrawable = statusIcon.getDrawable();

        if (mIconDrawable == null) {
            return 0;
        } else {
            return statusIcon.getPaddingLeft() + mIconDrawable.getIntrinsicWidth() + statusIcon.getPaddingRight();
        }
    }

    /**
     * Shows or hides the status icon of the goal and adjusts the padding of the title.
     *
     * @param goal the goal to bind
     */
    private void bindStatusIcon(GoalEntity goal) {
        // Status "3" or a goal without an id always hides the icon. Otherwise, with no unsaved
        // changes, the icon is always shown. With unsaved changes it is shown only when the
        // outcome is met or a resolved date exists.
        if (!goal.status.equals("3") &&
                (!TextUtils.isEmpty(goal.id)) &&
                (presenter.getInterventionRecord().isOutcomeMet(this.goal.outcome) ||
                !TextUtils.isEmpty(this.goal.resolvedDate) ||
                !presenter.hasUnsavedChanges())) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageDrawable(getStatusIcon());
            // When the icon is visible it supplies the left spacing, so the title's left padding
            // drops to 0.
            titleView.setPadding(0,0,context.getResources().getDimensionPixelSize(DimenRes.standardPadding),0);
        } else {
            statusIcon.setVisibility(View.GONE);
            // When the icon is hidden, the title takes the wider left padding instead, so its text
            // does not sit against the edge.
            titleView.setPadding(context.getResources().getDimensionPixelSize(DimenRes.widePadding), 0,context.getResources().getDimensionPixelSize(DimenRes.standardPadding), 0);
        }
    }

    /**
     * Binds the tooltip for the goal, which shows either the outcome details
     * or the progress/status of the goal.
     */
    private void bindTooltip() {
        // This uses the same unsaved-changes split as getStatusIcon, so the tooltip always
        // explains the icon that is showing.
        if (presenter.hasUnsavedChanges()) {
            bindOutcomeTooltip();
        } else {
            bindProgressTooltip();
        }
    }

    /**
     * @return icon description (progress, completed etc.)
     */
    private Drawable getStatusIcon() {
        if (presenter.hasUnsavedChanges()) {
            return getResolvedIcon();
        } else {
            return getProgressIcon();
        }
    }

    /**
     * Binds the goal name, struck through for status "3". Goals without an id
     * are shown in the secondary text color.
     * @param view component that displays the text
     * @param goal the goal to bind
     */
    private void bindGoalTitle(TextView view, GoalEntity goal) {
        // displayName must be non-null, since SpannableString and length() are called on it
        // directly.
        String goalTitle = goal.displayName;
        Spannable spannable = new SpannableString(goalTitle);
        if (goal.status.equals("3")) {
            // The span covers the whole title, from 0 to its length, and is exclusive at both
            // ends.
            spannable.setSpan(new StrikethroughSpan(), 0, goalTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (TextUtils.isEmpty((this.goal.id))) {
            // The secondary text color is set only for a goal without an id; for other goals this
            // method leaves the color as it is.
            view.setTextColor(context.getResources().getColor(ColorResources.secondaryText));
        }

        view.setText(spannable);
    }

    /**
     * Binds text for the task - the task name, bold if active, struck through for status "3".
     * @param view component that displays the text
     * @param task the task to bind
     */
    private void bindTaskTitle(TextView view, TaskEntity task) {
        if (!CarePlanUtils.isTaskActive(task)) {
            // Typeface.NORMAL resets a recycled row that was bold before.
            view.setTypeface(null, Typeface.NORMAL);
        } else {
            view.setTypeface(null, Typeface.BOLD);
        }

        String goalTitle = task.displayName;
        Spannable spannable = new SpannableString(goalTitle);
        // The strikethrough rule is the same as for goal titles and is applied to the full task
        // name.
        if (task.status.equals("3")) {
            spannable.setSpan(new StrikethroughSpan(), 0, goalTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }

    /**
     * @return the tinted icon shown for outcomes
     */
    private Drawable getResolvedIcon() {
        return ViewHelper.tintDrawable(DrawableRes.checkIcon, AttrRes.highlightIconTint, context);
    }

    /**
     * @return icon for the status or progress of the goal
     */
    private Drawable getProgressIcon() {
        // Status is checked before progress, so status "3" or "2" always wins over any progress
        // value.
        if (goal.status.equals("3")) {
            return ViewHelper.tintDrawable(DrawableRes.canceledIcon, AttrRes.mutedIconTint, context);
        }
        if (goal.status.equals("2")) {
            return ViewHelper.tintDrawable(DrawableRes.resolvedIcon, AttrRes.highlightIconTint, context);
        }
        // Example: an empty progress with recentProgress "2" yields "2", giving progressChangeIcon
        // with the highlight tint. A value such as "3" matches no branch and falls through to
        // progressDefaultIcon.
        String progress = getProgressValue();
        if (TextUtils.isEmpty(progress)) {
            return ViewHelper.tintDrawable(DrawableRes.noProgressIcon, AttrRes.defaultIconTint, context);
        } else if (progress.equals("1") ||
                progress.equals("2")) {
            return ViewHelper.tintDrawable(DrawableRes.progressChangeIcon, AttrRes.highlightIconTint, context);
        } else if (progress.equals("0") ||
                progress.equals("4")) {
            return ViewHelper.tintDrawable(DrawableRes.progressStableIcon, AttrRes.mutedIconTint, context);
        }
        return ViewHelper.tintDrawable(DrawableRes.progressDefaultIcon, AttrRes.defaultIconTint, context);
    }


    /**
     * Prefers the current progress value and falls back to the most recent recorded one, which may
     * itself be empty or null.
     */
    private String getProgressValue() {
        if (!TextUtils.isEmpty(this.goal.progress)) {
            return this.goal.progress;
        }

        return this.goal.recentProgress;
    }


    /**
     * Constructor for the ViewHolder
     * @param view the root view
     */
    public GoalViewHolder(View view) {
        super(view);

        // The row layout's root must be a LinearLayout, because later code casts child layout
        // params to LinearLayout.LayoutParams.
        rootLayout = (LinearLayout) view;

        titleView = (TextView) view.findViewById(ViewIds.goalTitle);
        statusIcon = view.findViewById(ViewIds.goalStatusIcon);
        actionsContainer = view.findViewById(ViewIds.goalActions);
        tasksContainer = view.findViewById(ViewIds.taskList);
        scheduledContainer = view.findViewById(ViewIds.scheduledSection);
        prnContainer = view.findViewById(ViewIds.prnSection);
        notScheduledContainer = view.findViewById(ViewIds.notScheduledSection);
        inpatientContainer = view.findViewById(ViewIds.inpatientSection);
        childGoalsContainer = view.findViewById(ViewIds.childGoals);
    }


    /**
     * Generates unique id
     * @param id the id of the object (e.g. task or intervention)
     * @param suffix a suffix unique to the kind of object (e.g. 'task' or 'intervention'), so that
     *               we do not have collisions with tasks and interventions using the same id.
     * @return unique id for the view
     */
    private int makeViewId(String id, String suffix) {
        // The suffix keeps a task and an intervention that share an id from getting the same view
        // id. For example, "12TASK^" and "12INTERVENTION^" hash differently.
        int hc = (id + suffix).hashCode();
        // Math.abs drops the sign of the hash. The same id and suffix always produce the same
        // value, which lets the toggle handlers find a row again.
        return Math.abs(hc);
    }

    /**
     * @return true if the goal cannot be modified, otherwise false
     */
    private boolean isReadOnly() {
        // Used only by bindActions to decide whether the add-task row is built. The task
        // checkboxes use their own goal-active check.
        return presenter.isLoading() || goal.status.equals("3") ||
                goal.status.equals("2");
    }

    /**
     * Applies a horizontal indent to the view so that the components appear relative to the goal title.
     * This is needed since the status icon may not always be present.
     * @param view the view to indent
     */
    private void applyIndent(View view) {
        // The view must already have LinearLayout layout params, meaning it was inflated against a
        // LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(getIndent(), 0, 0, 0);
        // Changing the margins alone does not trigger a relayout, so one is requested explicitly.
        view.requestLayout();
    }

    /**
     * Adds the goals related to the current long range goal
     * @param container the view to add the goals to
     */
    private void addChildGoals(LinearLayout container) {
        List<GoalEntity> childGoals = LongRangeGoalLinker.getLinkedShortGoals(fragment.getInterventionRecord().getSelectedProblem(), this.goal);
        // Goals are sorted by name before being added, so the last index is the last goal
        // alphabetically.
        CarePlanUtils.sortGoalsByName(childGoals);

        int total = childGoals.size();
        for (int index = 0; index < total; index++)
        {
            // Only the last child gets false. Example: with 3 child goals, the values are true,
            // true, false.
            boolean addSpacing = (index == total - 1) ? false : true;
            addChildGoal(childGoals.get(index), container, addSpacing);
        }
    }

    /**
     * Child goal rows sit inside a container that already supplies their indent. Their own padding
     * and margins are zeroed so the indent is not applied twice.
     */
    private void resetPadding(View view) {
        view.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }

    /**
     * Shows the variance of the intervention, or hides the view if none is set
     * @param varianceView the view that displays the variance text
     * @param intervention the intervention to show
     */
    private void bindVariance(TextView varianceView, InterventionEntity intervention) {
        // An empty or null variance hides the view and returns early, leaving any old text in
        // place but invisible.
        if (TextUtils.isEmpty(intervention.variance)) {
            varianceView.setVisibility(View.GONE);
            return;
        }
        String varianceLabel = context.getResources().getString(StringIds.varianceLabel) + ": ";

        varianceView.setVisibility(View.VISIBLE);
        // Variance "0" shows the free-text otherVariance. Any other code is looked up in the
        // intervention record and shown by its title, for example "Variance: " followed by that
        // title.
        if (!intervention.variance.equals("0")) {
            varianceView.setText(varianceLabel +
                    presenter.getInterventionRecord().getVarianceCode(intervention.variance).getTitle());
        } else {
            varianceView.setText(varianceLabel + intervention.otherVariance);
        }
    }

    /**
     * Binds the due date of the task to the UI
     * @param dueDateView the view that represents the due date for the task
     * @param task task with due date metadata
     */
    private void bindDueDate(TextView dueDateView, TaskEntity task) {
        // Status "3" hides the due date entirely and leaves the view's compound drawable
        // untouched.
        if (task.status.equals("3")) {
            dueDateView.setVisibility(View.GONE);
            return;
        }

        // Stays null unless the task is due today or earlier. Passing null below clears an overdue
        // icon left from a previous binding.
        Drawable overdue = null;
        dueDateView.setVisibility(View.VISIBLE);

        // Status "1" shows the completion date instead of the due date, and never gets the overdue
        // icon.
        if (task.status.equals("1")) {
            String text = ViewHelper.formatDate(task.completedDate, presenter, this.context);
            dueDateView.setText(context.getString(StringIds.completedOn, text));
        } else {
            if (!TextUtils.isEmpty((task.dueDate))) {
                // Both dates are cut to the start of the day, so the time of day does not affect
                // the result.
                Date dueDateOnly = DateUtils2.startOfDay(EpochDateUtils.parseSerialDay(task.dueDate));
                Date currentDayStartTime = DateUtils2.startOfDay(new Date());

                int dateComparison = dueDateOnly.compareTo(currentDayStartTime);
                // A negative or zero comparison means the due day is today or already past, and
                // both cases get the overdue icon. Example: due yesterday gives -1, so the icon
                // appears with the "due on" text.
                if (dateComparison <= 0) {
                    overdue = ViewHelper.getSizedDrawable(DrawableRes.overdueIcon, null, AttrRes.overdueIconSize, AttrRes.overdueIconSize, context);
                }

                // Only the exact current day gets the "due today" wording; past and future days
                // show their formatted date.
                if (dateComparison == 0) {
                    dueDateView.setText(context.getString(StringIds.dueToday));
                } else {
                    String text = ViewHelper.formatDate(task.dueDate, presenter, this.context);
                    dueDateView.setText(context.getString(StringIds.dueOn, text));
                }
            } else {
                dueDateView.setText(context.getString(StringIds.noDueDate));
            }
        }

        // The drawable padding is given in raw pixels, not dp.
        dueDateView.setCompoundDrawablePadding(15);
        dueDateView.setCompoundDrawables(overdue, null, null, null);
    }


    private void bindGoal() {
        bindStatusIcon(goal);
        bindGoalTitle(titleView, goal);
        bindTooltip();
        // Only goals with an id open the details screen. A goal without an id makes the actions
        // area non-clickable instead.
        if (!TextUtils.isEmpty(goal.id)) {
            actionsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.showGoalDetails(goal);
                }
            });
        } else {
            actionsContainer.setClickable(false);
        }
    }

    /**
     * Binds the tooltip or info dialog for a set of outcomes (outcome met / resolved date)
     */
    private void bindOutcomeTooltip() {
        TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
        // Each field is added only when its value is present, so the tooltip can hold outcome,
        // resolved date, both or neither.
        if (!TextUtils.isEmpty(goal.outcome)) {
            tooltipBuilder.addField(
                    context.getString(StringIds.outcomeLabel),
                    presenter.getInterventionRecord().getGoalOutcome(goal.outcome).getTitle());
        }
        if (!TextUtils.isEmpty(goal.resolvedDate)) {
            // resolvedDate is a serial day number that is parsed to a Date first. It is formatted
            // with the fixed pattern together with the device's date format.
            String formattedDate = settings.format(
                    EpochDateUtils.parseSerialDay(goal.resolvedDate),
                    "MM/dd/yyyy", DateFormat.getDateFormat(context));

            tooltipBuilder.addField(context.getString(StringIds.resolvedDateLabel), formattedDate);
        }
        // With no fields, any earlier tooltip on actionsContainer is cleared.
        if (tooltipBuilder.length() > 0) {
            RoverToolTipViewGroup.setToolTip(actionsContainer, tooltipBuilder);
        } else {
            RoverToolTipViewGroup.clearToolTip(actionsContainer);
        }
    }

    /**
     * Binds the tooltip for the status or progress value attached to the goal.
     */
    private void bindProgressTooltip() {
        // These branches run in priority order: status "3", then "2", then no progress at all,
        // then current progress, then the most recent progress.
        String message = "";
        if (goal.status.equals("3")) {
            message = context.getString(StringIds.goalCanceled);
        } else if (goal.status.equals("2")) {
            message = context.getString(StringIds.goalResolved);
        } else if (TextUtils.isEmpty(goal.progress) && TextUtils.isEmpty(goal.recentProgress)) {
            message = context.getString(StringIds.noProgress);
        } else if (!TextUtils.isEmpty(goal.progress)) {
            String progress = presenter.getInterventionRecord().getGoalProgressTitle(goal.progress);
            message = context.getString(StringIds.progressValue, progress);
        } else if (!TextUtils.isEmpty(goal.recentProgressDate) &&
                !TextUtils.isEmpty(goal.recentProgress)) {
            String progress = presenter.getInterventionRecord().getGoalProgressTitle(goal.recentProgress);
            String timeValue = ViewHelper.formatDate(goal.recentProgressDate, presenter, context);
            message = context.getString(StringIds.recentProgress, timeValue, progress);
        }

        if (!TextUtils.isEmpty(message)) {
            TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
            tooltipBuilder.addLine(message);
            RoverToolTipViewGroup.setToolTip(actionsContainer, tooltipBuilder);
        }
    }

    /**
     * Binds the checkbox / completion icon for the task
     * @param task the task to bind
     * @param taskView the view/container for the task, materialized on the view, that holds the individual UI widgets
     */
    private void bindTaskCheckbox(TaskEntity task, View taskView) {
        CheckBox checkbox = taskView.findViewById(ViewIds.taskCheckbox);
        View checkboxContainer = taskView.findViewById(ViewIds.taskCheckboxContainer);

        // Status "3" hides the whole checkbox area, so a task with that status cannot be toggled.
        if (task.status.equals("3")) {
            checkboxContainer.setVisibility(View.GONE);
            return;
        } else {
            checkboxContainer.setVisibility(View.VISIBLE);
        }

        // The checkbox is checked exactly when the status is "1".
        checkbox.setChecked(task.status.equals("1"));

        // Checkboxes are disabled while the presenter is loading or when CarePlanUtils does not
        // consider the goal active.
        boolean readonly = presenter.isLoading() || !CarePlanUtils.isGoalActive(this.goal);

        if (!readonly) {
            checkbox.setEnabled(true);

            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The task is captured by this listener, so the toggle always acts on the
                    // entity this row was bound to.
                    toggleTask(task);
                }
            });
        } else {
            checkbox.setEnabled(false);
        }
    }

    /**
     * Binds UI of the actions/tasks to the goal, including the button to add tasks
     * @param fragment the current fragment we are displaying for the UI
     */
    private void bindActions(CarePlanFragment fragment) {
        // Any add row from a previous bind is removed before the read-only check. A goal that is
        // now read-only therefore does not keep a stale row.
        if (addRow != null && addRow.getParent() != null) {
            ((ViewGroup) addRow.getParent()).removeView(addRow);
        }

        if (isReadOnly()) {
            return;
        }

        // The row is inflated with attachToRoot false and added explicitly, so its layout params
        // come from actionsContainer.
        final View view = inflater.inflate(LayoutIds.addTaskRow, actionsContainer, false);
        actionsContainer.addView(view);

        addButton = view.findViewById(ViewIds.addTaskButton);
        addRow = view.findViewById(ViewIds.addTaskRow);

        RoverToolTipViewGroup.setToolTip(addButton, context.getString(StringIds.addTask));

        // Before Lollipop, the add icon is set here as an explicitly sized and tinted drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            addButton.setCompoundDrawables(
                    ViewHelper.getSizedDrawable(DrawableRes.addIcon, AttrRes.addIconTint, AttrRes.addIconSize, AttrRes.addIconSize, this.context),
                    null, null, null);
        }

        bindAddClick();
        // In the application's read-only mode the row is still added, but its button is hidden.
        if (fragment.isReadOnly()) {
            addButton.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the click event of the add button, so that users may add more tasks
     */
    private void bindAddClick() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores this goal as the record's selected goal. It then asks the parent
                // fragment, which must be a CarePlanProblemsFragment, to show the task template
                // selection.
                presenter.getInterventionRecord().setSelectedGoal(goal);
                ((CarePlanProblemsFragment) fragment.getParentFragment()).showTaskTemplateSelection();
            }
        });
    }

    /**
     * Sorts the tasks of the goal by due date and name; tasks without a due date come last
     */
    private void sortTasks() {
        tasks = goal.taskList;
        Collections.sort(tasks, new Comparator<TaskEntity> () {
            private String sortKey(TaskEntity task) {
                String dueDate = task.dueDate;
                // An empty due date is replaced with "99999", so such tasks sort after tasks with
                // dated keys. Each key is the due date followed by the name. For example,
                // "45000Walk" comes before "99999Bathe".
                if (dueDate.equals("")) {
                    dueDate = "99999";
                }
                return dueDate + task.displayName;
            }

            @Override
            public int compare(TaskEntity lhs, TaskEntity rhs) {
                String lhsSortKey = sortKey(lhs);
                String rhsSortKey = sortKey(rhs);
                // Keys are compared as strings, ignoring case, so tasks with the same due date are
                // ordered by name.
                return lhsSortKey.compareToIgnoreCase(rhsSortKey);
            }
        });
    }

    /**
     * Sorts a list of interventions alphabetically by display name.
     * @param interventions list of interventions to sort
     */
    private void sortInterventions(List<InterventionEntity> interventions) {
        // A null list is left alone. bindInterventions then guards its loop for null as well.
        if (interventions == null) {
            return;
        }

        Collections.sort(interventions, new Comparator<InterventionEntity> () {
            @Override
            public int compare(InterventionEntity i1, InterventionEntity i2) {
                return i1.displayName.compareToIgnoreCase(i2.displayName);
                }
        });
    }


    private void toggleIntervention(final InterventionEntity intervention) {
        // The goal and intervention are set as the record's selection only for the duration of
        // this change, and both are cleared again afterwards.
        presenter.getInterventionRecord().setSelectedGoal(this.goal);
        presenter.getInterventionRecord().setSelectedIntervention(intervention);
        if (!intervention.completed) {
            // Completing an intervention goes through CarePlanUtils and passes whether its visit
            // note is empty. Un-completing just clears the flag and marks the entity dirty.
            boolean emptyVisitNote = CarePlanUtils.hasEmptyVisitNote(intervention);
            CarePlanUtils.markInterventionCompleted(intervention, true, emptyVisitNote);
        } else {
            intervention.completed = false;
            intervention.dirty = true;
        }
        // The problem is marked dirty after every toggle, in either direction.
        presenter.getInterventionRecord().markProblemDirty();
        presenter.getInterventionRecord().setSelectedIntervention(null);
        presenter.getInterventionRecord().setSelectedGoal(null);
        this.fragment.reloadCarePlanView();

        // The row is found through the same id that addInterventionRow gave it. Its tooltip, note
        // icon and checkbox are then rebound to the changed entity.
        View view = this.rootLayout.findViewById(makeViewId(intervention.id, "INTERVENTION^"));
        bindInterventionTooltip(view, intervention);
        bindVisitNoteIcon(view, intervention);
        bindInterventionCheckbox(view, intervention);
    }

    private void toggleTask(final TaskEntity task) {
        presenter.getInterventionRecord().setSelectedGoal(this.goal);
        presenter.getInterventionRecord().setSelectedTask(task);
        // Any status other than "1" is completed. A task with status "1" is reset.
        if (!task.status.equals("1")) {
            CarePlanUtils.completeTask(task, null);
        } else {
            CarePlanUtils.resetTask(task);
        }
        presenter.getInterventionRecord().markProblemDirty();
        presenter.getInterventionRecord().setSelectedTask(null);
        presenter.getInterventionRecord().setSelectedGoal(null);

        // The row is looked up by its makeViewId id inside tasksContainer. Title, due date and
        // tooltip are rebound before the fragment reloads.
        View view = this.tasksContainer.findViewById(makeViewId(task.id, "TASK^"));
        TextView dueDateTextLabel = view.findViewById(ViewIds.taskDueDate);
        TextView statusIcon = view.findViewById(ViewIds.taskTitle);
        bindTaskTitle(statusIcon, task);
        bindDueDate(dueDateTextLabel, task);
        bindTaskTooltip(view, task);
        this.fragment.reloadCarePlanView();
    }
    private void bindInterventionCheckbox(View taskRowView, final InterventionEntity intervention) {
        CheckBox checkbox = taskRowView.findViewById(ViewIds.interventionCheckbox);
        ImageView deferredIcon = taskRowView.findViewById(ViewIds.deferredIcon);
        ImageView warningIcon = taskRowView.findViewById(ViewIds.varianceIcon);

        // There are three mutually exclusive states. A deferred intervention shows the tinted
        // deferred icon. Otherwise, a variance on an uncompleted intervention shows the warning
        // icon. Anything else shows the checkbox.
        if (intervention.deferred) {
            deferredIcon.setColorFilter(new PorterDuffColorFilter(ColorUtils.resolveAttrColor(context, AttrRes.secondaryIconTint), PorterDuff.Mode.SRC_IN));
            deferredIcon.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
            warningIcon.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(intervention.variance) && !intervention.completed) {
            warningIcon.setVisibility(View.VISIBLE);
            deferredIcon.setVisibility(View.GONE);
            checkbox.setVisibility(View.GONE);
        } else {
            deferredIcon.setVisibility(View.GONE);
            warningIcon.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(intervention.completed);

            // Besides loading, a masked visit note also makes the checkbox read-only.
            boolean readonly = presenter.isLoading() || intervention.deferred ||
                    CarePlanUtils.isMasked(CarePlanUtils.joinNotes(intervention.visitNote));

            checkbox.setEnabled(!readonly);

            // The listener is attached even when the checkbox is disabled; a disabled checkbox
            // does not deliver the click.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleIntervention(intervention);
                }
            });
        }
    }

    private void bindVisitNoteIcon(View rowView, final InterventionEntity intervention) {
        ImageView visitNoteView = rowView.findViewById(ViewIds.visitNoteIcon);

        // The visit notes are joined into one string first, so the emptiness and masking checks
        // look at all notes together.
        String joinedNotes = CarePlanUtils.joinNotes(intervention.visitNote);
        if (!TextUtils.isEmpty(joinedNotes)) {
            // Readable notes get the tinted visit-note icon. Masked notes get the masked icon with
            // an explanatory tooltip.
            if (!CarePlanUtils.isMasked(joinedNotes)) {
                visitNoteView.setImageDrawable(ViewHelper.tintDrawable(DrawableRes.visitNoteIcon, AttrRes.secondaryIconTint, context));
            } else {
                visitNoteView.setImageDrawable(context.getResources().getDrawable(DrawableRes.maskedNoteIcon));
                RoverToolTipViewGroup.setToolTip(visitNoteView, context.getString(StringIds.visitNoteMasked));
            }
            visitNoteView.setVisibility(View.VISIBLE);
        } else if (intervention.completed ||
                intervention.defaultNote == null || intervention.defaultNote.size() == 0) {
            rowView.findViewById(ViewIds.visitNoteIcon).setVisibility(View.GONE);
        } else {
            // An uncompleted intervention without a visit note but with at least one default note
            // shows the default-note icon.
            visitNoteView.setImageDrawable(ViewHelper.tintDrawable(DrawableRes.defaultNoteIcon, AttrRes.secondaryIconTint, context));
            RoverToolTipViewGroup.setToolTip(visitNoteView, context.getString(StringIds.defaultNoteAvailable));
            visitNoteView.setVisibility(View.VISIBLE);
        }
    }

    private void bindInterventionTooltip(View taskRowView, InterventionEntity intervention) {
        TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
        // A completed intervention reports completion even if it is also deferred, since the
        // deferred line is only in the else branch.
        if (intervention.completed) {
            tooltipBuilder.addLine(context.getString(StringIds.interventionCompleted));
        } else if (intervention.deferred) {
            tooltipBuilder.addLine(context.getString(StringIds.interventionDeferred));
        }
        if (!TextUtils.isEmpty(intervention.variance)) {
            // The variance rule is the same as in bindVariance: "0" uses otherVariance, and any
            // other code uses the looked-up title.
            if (intervention.variance.equals("0")) {
                tooltipBuilder.addField(context.getString(StringIds.varianceLabel), intervention.otherVariance);
            } else {
                tooltipBuilder.addField(context.getString(StringIds.varianceLabel),
                        presenter.getInterventionRecord().getVarianceCode(intervention.variance).getTitle());
            }
        }
        String joinedNotes = CarePlanUtils.joinNotes(intervention.visitNote);
        if (!TextUtils.isEmpty(joinedNotes)) {
            // Notes longer than 200 characters are cut. Example: a 250-character note keeps its
            // first 199 characters, trimmed, followed by "...".
            if (joinedNotes.length() > 200) // long notes are truncated in the tooltip
            {
                String donchaGoWorry = joinedNotes.substring(0,199).trim() + "...";
                tooltipBuilder.addField(context.getString(StringIds.visitNoteLabel), donchaGoWorry);
            } else {
                tooltipBuilder.addField(context.getString(StringIds.visitNoteLabel), joinedNotes);
            }
        }
        if (tooltipBuilder.length() > 0) {
            RoverToolTipViewGroup.setToolTip(taskRowView, tooltipBuilder);
        } else {
            RoverToolTipViewGroup.clearToolTip(taskRowView);
        }
    }

    private void bindTaskTooltip(View taskRowView, TaskEntity task) {
        TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
        // Only statuses "3" and "1" produce a line. Every other status clears the row's tooltip.
        if (task.status.equals("3")) {
            tooltipBuilder.addLine(context.getString(StringIds.taskCanceled));
        } else if (task.status.equals("1")) {
            tooltipBuilder.addLine(context.getString(StringIds.taskCompleted));
        }

        if (tooltipBuilder.length() > 0) {
            RoverToolTipViewGroup.setToolTip(taskRowView, tooltipBuilder);
        } else {
            RoverToolTipViewGroup.clearToolTip(taskRowView);
        }
    }

    private View addSectionRow(LinearLayout section) {
        // The spacer is attached to the section and also returned, so callers can adjust its
        // layout params.
        final View sectionRow = inflater.inflate(LayoutIds.spacerRow, section, false);

        section.addView(sectionRow);
        return sectionRow;
    }

    private void addInterventionToSection(InterventionEntity intervention, View taskRowView) {
        // Deferred interventions never enter the scheduled section, even when their scheduled
        // status matches.
        if (intervention.scheduledStatus.equals(CarePlanSession.ScheduleType.SCHEDULED.getNumVal()) &&
                !intervention.deferred) {
            // The spacer is added before the header check. The first row in a section is therefore
            // preceded by spacer and header, and each later row by a spacer only.
            addSectionRow(scheduledContainer);

            if (!this.hasScheduledHeader) {
                addSectionHeader(scheduledContainer, context.getString(StringIds.scheduledHeader), ViewIds.scheduledHeader);
                this.hasScheduledHeader = true;
            }
            scheduledContainer.addView(taskRowView);
        }

        if (intervention.scheduledStatus.equals(CarePlanSession.ScheduleType.PRN.getNumVal()) &&
                !intervention.deferred) {
            addSectionRow(prnContainer);
            if (!this.hasPrnHeader) {
                addSectionHeader(prnContainer, context.getString(StringIds.prnHeader), ViewIds.prnHeader);
                this.hasPrnHeader = true;
            }
            prnContainer.addView(taskRowView);
        }

        // Besides not-scheduled interventions, deferred ones of any status except inpatient are
        // also placed here.
        if (intervention.scheduledStatus.equals(CarePlanSession.ScheduleType.NOT_SCHEDULED.getNumVal()) ||
                (intervention.deferred && !intervention.scheduledStatus.equals(CarePlanSession.ScheduleType.INPATIENT.getNumVal()))) {
            addSectionRow(notScheduledContainer);
            if (!this.hasNotScheduledHeader) {
                addSectionHeader(notScheduledContainer, context.getString(StringIds.notScheduledHeader), ViewIds.notScheduledHeader);
                this.hasNotScheduledHeader = true;
            }
            notScheduledContainer.addView(taskRowView);
        }

        if (intervention.scheduledStatus.equals(CarePlanSession.ScheduleType.INPATIENT.getNumVal())) {
            addSectionRow(inpatientContainer);
            if (!this.hasInpatientHeader) {
                addSectionHeader(inpatientContainer, context.getString(StringIds.inpatientHeader), ViewIds.inpatientHeader);
                this.hasInpatientHeader = true;
            }
            inpatientContainer.addView(taskRowView);
        }
    }

    private void bindInterventions() {
        // All four sections and their header flags are reset together, so a rebind rebuilds the
        // headers from scratch.
        scheduledContainer.removeAllViews();
        prnContainer.removeAllViews();
        notScheduledContainer.removeAllViews();
        inpatientContainer.removeAllViews();
        this.hasInpatientHeader = false;
        this.hasNotScheduledHeader = false;
        this.hasScheduledHeader = false;
        this.hasPrnHeader = false;

        List<InterventionEntity> interventions;
        // A goal without an id lists the problem's unlinked interventions instead of a list of its
        // own.
        if (TextUtils.isEmpty(this.goal.id)) {
            interventions = presenter.getInterventionRecord().getUnlinkedInterventions(fragment.getInterventionRecord().getSelectedProblem());
        } else {
            interventions = goal.interventionList;
        }

        sortInterventions(interventions);

        int i = 0;
        while (interventions != null && i < interventions.size()) {
            addInterventionRow(interventions.get(i));
            i++;
        }
    }

    private void addInterventionRow(final InterventionEntity intervention) {
        // The row is inflated against tasksContainer for its layout params, but it is attached to
        // one of the section containers.
        final View interventionRowView = inflater.inflate(LayoutIds.interventionRow, tasksContainer, false);

        TextView mInterventionNameLabel = interventionRowView.findViewById(ViewIds.interventionName);
        mInterventionNameLabel.setText(intervention.displayName);

        bindVisitNoteIcon(interventionRowView, intervention);

        View mActionView = interventionRowView.findViewById(ViewIds.rowAction);
        // Tapping the row body, rather than the checkbox, calls the presenter's
        // setInterventionCompleted with false.
        mActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.setInterventionCompleted(intervention, false);
            }
        });

        TextView varianceInfo = interventionRowView.findViewById(ViewIds.varianceText);
        bindVariance(varianceInfo, intervention);

        bindInterventionCheckbox(interventionRowView, intervention);
        bindInterventionTooltip(interventionRowView, intervention);

        // The id must be set here so that toggleIntervention can find this row later through
        // rootLayout.
        interventionRowView.setId(makeViewId(intervention.id, "INTERVENTION^"));
        addInterventionToSection(intervention, interventionRowView);
    }

    /**
     * Adds a view representing a child goal of a long range goal
     * @param goal the child goal to add
     * @param container the container that receives the goal view
     * @param addSpacing false for the last child goal, whose own child goal container is cleared
     */
    private void addChildGoal(GoalEntity goal, LinearLayout container, boolean addSpacing) {
        // Each child goal gets its own holder, which is bound at once. The child's bind can in
        // turn add that goal's own linked short goals below it.
        View scheduledEntryView = inflater.inflate(LayoutIds.goalRow, container, false);
        GoalViewHolder childHolder = new GoalViewHolder(scheduledEntryView);
        // Keeping the child holder is what allows findGoalScrollOffset to find the child's view
        // later.
        this.childHolders.add(childHolder);
        childHolder.bind(goal, presenter, fragment);
        resetPadding(scheduledEntryView);

        LinearLayout childContainer = ((LinearLayout) scheduledEntryView.findViewById(ViewIds.childGoals));

        // For the last child, the child goals the nested bind added are removed again after
        // binding, so its nested list is not shown.
        if (!addSpacing) {
            childContainer.removeAllViews();
        }

        container.addView(scheduledEntryView);
    }

    /**
     * Adds a view representing a task that is attached to the goal
     * @param task the task to add
     */
    private void addTaskRow(final TaskEntity task) {
        final View taskRowView = this.inflater.inflate(LayoutIds.taskRow, tasksContainer, false);
        final TextView dueDateTextLabel = taskRowView.findViewById(ViewIds.taskDueDate);
        final TextView statusIcon = taskRowView.findViewById(ViewIds.taskTitle);

        bindDueDate(dueDateTextLabel, task);

        View actionView = taskRowView.findViewById(ViewIds.rowAction);
        // Tapping the row body calls the presenter's attachTaskToGoal for this goal and task.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                presenter.attachTaskToGoal(goal, task);
            }
        });

        bindTaskCheckbox(task, taskRowView);
        bindTaskTitle(statusIcon, task);

        // The id must be set here so toggleTask can find this row again inside tasksContainer.
        taskRowView.setId(makeViewId(task.id, "TASK^"));

        bindTaskTooltip(taskRowView, task);

        // The indent is applied as left padding on the action area while keeping its other
        // padding, so task text lines up under the goal title.
        applyTaskIndent(actionView);

        tasksContainer.addView(taskRowView);
    }

    /**
     * Binds a list of child goals that are related to a long range goal.
     */
    private void bindChildGoals() {
        // A row layout without a child-goals container skips this step entirely, and childHolders
        // is not reset.
        if (this.childGoalsContainer == null) {
            return;
        }

        this.childGoalsContainer.removeAllViews();
        this.childHolders = new ArrayList<GoalViewHolder>();

        // Child goals are listed only when the presenter's canSave returns true; otherwise the
        // container stays empty.
        if (!this.presenter.canSave()) {
            return;
        }

        List<GoalEntity> goals = LongRangeGoalLinker.getLinkedShortGoals(this.fragment.getInterventionRecord().getSelectedProblem(), this.goal);
        if (goals.size() == 0) {
            return;
        }

        int padding = (int) context.getResources().getDimension(DimenRes.standardPadding);
        View sectionRow = addSectionRow(childGoalsContainer);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionRow.getLayoutParams();
        // The label is indented by one and a half times the standard padding. Example: 16 px of
        // padding gives a 24 px margin.
        layoutParams.leftMargin = padding * 3 / 2;

        TextView textView = new TextView(context);
        String rootText = context.getResources().getString(StringIds.relatedGoals);
        textView.setText(rootText);
        // The label's tooltip names the parent goal, so the related goals can be linked back to
        // it.
        RoverToolTipViewGroup.setToolTip(
                textView,
                context.getString(StringIds.goalLabel) + ": " + this.goal.displayName);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  context.getResources().getDimension(DimenRes.labelTextSize));

        textView.setTextColor(context.getResources().getColor(ColorResources.secondaryText));
        textView.setPadding(layoutParams.leftMargin, padding, 0, 0);

        childGoalsContainer.addView(textView);
        LinearLayout childContainer = new LinearLayout(context);
        childContainer.setOrientation(LinearLayout.VERTICAL);
        // Child rows are indented by half the goal indent. For example, a cached indent of 40
        // gives 20 px.
        childContainer.setPadding(getIndent() / 2, 0, 0, 0);

        addChildGoals(childContainer);
        childGoalsContainer.addView(childContainer);
    }


    private void addIndentedRow(LinearLayout container) {
        View sectionRow = addSectionRow(container);
        // This spacer is indented by the goal indent, matching the task rows below it.
        applyIndent(sectionRow);
    }

    /**
     * Binds the tasks that are attached to the goal.
     */
    private void bindTasks() {
        // The old task rows are removed before the list is re-sorted and rebuilt. An empty task
        // list leaves the container empty.
        tasksContainer.removeAllViews();
        sortTasks();

        for (final TaskEntity task : tasks) {
            // Add another one for spacing.
            addIndentedRow(tasksContainer);
            addTaskRow(task);
        }
    }

    private void addSectionHeader(LinearLayout section, String label, int id) {
        TextView rowTextView = new TextView(this.context);
        rowTextView.setText(label);
        // Each section passes its own header id, so every header can be identified in the view
        // tree.
        rowTextView.setId(id);


        rowTextView.setBackgroundColor(this.context.getResources().getColor(ColorResources.sectionHeaderBackground));

        rowTextView.setTextColor(ColorUtils.resolveAttrColor(this.context, AttrRes.sectionHeaderTextColor));

        // The header's left padding uses the wide padding, which is the same left inset a goal
        // title gets when its status icon is hidden.
        rowTextView.setPadding(
                (int) this.context.getResources().getDimension(DimenRes.widePadding),
                (int) this.context.getResources().getDimension(DimenRes.headerVerticalPadding),
                (int) this.context.getResources().getDimension(DimenRes.standardPadding),
                (int) this.context.getResources().getDimension(DimenRes.headerVerticalPadding));

        section.addView(rowTextView);
    }

    private void applyTaskIndent(View mActionView) {
        mActionView.setPadding(getIndent(), mActionView.getPaddingTop(), mActionView.getPaddingRight(), mActionView.getPaddingBottom());
    }

    /**
     * Finds the vertical scroll offset of the view of the given child goal
     * @param goal the goal that we want to navigate to
     * @return the scroll delta, or 0 if the goal is not a child goal of this holder
     */
    public int findGoalScrollOffset(GoalEntity goal) {
        // A null goal, or a holder whose child goals were never bound, returns 0.
        if (goal == null || this.childHolders == null) {
            return 0;
        }
        for (GoalViewHolder child : this.childHolders) {
            // Only direct child holders are searched, matching by goal id.
            if (child != null && child.goal != null && TextUtils.equals(child.goal.id, goal.id)) {
                Rect scrollCoords = new Rect();
                child.rootLayout.getDrawingRect(scrollCoords);
                // The child's drawing rect is converted into this row's coordinates. Its top is
                // then the child's distance below this row's top.
                this.rootLayout.offsetDescendantRectToMyCoords(child.rootLayout, scrollCoords);

                // The distance is returned negated. Example: a child 300 px below the top of this
                // row gives -300.
                return -scrollCoords.top;
            }
        }

        return 0;
    }
}
