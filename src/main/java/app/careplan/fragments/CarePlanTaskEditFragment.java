/*
 * Edits one task of a care plan goal: its name, due and completed dates, priority, outcome and
 * note. The goal and task are read from the session's current selection each time reloadTask runs.
 * The parent fragment is the ProblemDetailView controller. onResume sets the session to task-edit
 * mode, disables side navigation, registers with the controller and reloads unless the controller
 * is refreshing, and onPause undoes these steps. Each dialog and picker reports back through
 * onActivityResult under its own request code, and every handler writes into the task entity, then
 * calls markDirty to flag the task, notify the session and rebuild the options menu. Whether
 * fields can be edited is decided again in updateFields from the pended state and the goal and
 * task status.
 */
package app.careplan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.environment.AppEnvironment;
import com.brivitra.android.CommonStrings;
import com.brivitra.clinical.careplan.reusableUIcomponents.ClickableWebView;
import com.brivitra.clinical.careplan.reusableUIcomponents.EditTextDialog;
import com.brivitra.clinical.careplan.reusableUIcomponents.EditableTextView;
import com.brivitra.clinical.components.callbacks.CategoryValueListener;
import com.brivitra.clinical.controls.InputControls.CategoryValueSpinner;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.resources.careplan.entities.GoalEntity;
import com.brivitra.haiku.resources.careplan.entities.TaskEntity;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.DateUtils2;
import com.brivitra.util.EpochDateUtils;

import app.careplan.fragments.CarePlanFragment.CarePlanItem;
import app.careplan.logic.CarePlanUtils;
import app.careplan.logic.ViewHelper;
import careplan.session.CarePlanSession;
import app.careplan.view.ProblemDetailView;
import app.res.CarePlanMenus;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.Date;
import java.util.List;

public class CarePlanTaskEditFragment
    extends BaseFragment
    implements BackPressHandler, CarePlanItem
{
    /**
     * Both are replaced on every reloadTask. The setup and edit methods assume both are non-null,
     * which reloadTask ensures before it binds the views.
     */
    private GoalEntity goal;
    private TaskEntity task;
    /**
     * Taken from the parent fragment in onCreateView, so it exists before onResume first uses it.
     */
    private ProblemDetailView carePlanController;
    private DateFormatter formatter;

    /**
     * At most one picker is kept; dismissDatePicker closes the previous one before a new one is
     * created.
     */
    private DatePickerDialog2 datePickerDialog;
    /**
     * Date forms of the task's serial-day strings, used to preselect the pickers; null when the
     * task has no date.
     */
    private Date dueDate;
    private Date completedDate;
    private EditableTextView nameView;
    private TextView dueDateView;
    private TextView completedDateView;
    private TextView noteTextView;
    private ImageView noteIcon;
    private LinearLayout noteContainer;
    /**
     * Set only when setupNote shows the formatted note, and cleared in onDestroyView. A null value
     * tells confirmNoteEdit that no formatted note is on screen.
     */
    private ClickableWebView noteWebView;
    private CategoryValueSpinner priorityPicker;
    private CategoryValueSpinner outcomePicker;
    /**
     * This is the pended banner; it stays visible whenever applyTaskStatus finds a reason to lock
     * the fields.
     */
    private View progressView;

    /**
     * onActivityResult compares results against these codes first, before the codes of
     * EditableTextView and EditTextDialog, so they must not match those.
     */
    private static final int DUE_DATE_REQUEST = -1631652995;
    private static final int COMPLETED_DATE_REQUEST = -568740026;
    private static final int COMMENT_REQUEST = 1277921547;

    // region Overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.taskEditLayout, container, false);
        // The parent fragment must implement ProblemDetailView, or this cast throws.
        carePlanController = (ProblemDetailView) getParentFragment();
        formatter = this.getHaikuApplication().getDateFormatter();
        setContentView(v);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The form stays hidden until reloadTask has loaded a goal and task and bound them.
        view.setVisibility(View.GONE);
        setHasOptionsMenu(true);

        showContent();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(CarePlanMenus.taskEditMenu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem deleteOption = menu.findItem(ViewIds.menuCancelTask);
        // The cancel option is shown only if the plan is not pended, the app is not in demo mode,
        // and both the goal and the task are active.
        deleteOption.setVisible(false);

        if (this.carePlanController.isLoading())
            return;

        if (AppEnvironment.current().isDemoBuild())
            return;

        if (CarePlanUtils.isGoalActive(goal) && CarePlanUtils.isTaskActive(task)){
            deleteOption.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ViewIds.menuCancelTask) {
            // Cancelling always goes through a confirmation dialog first.
            confirmComplete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        carePlanController.getInterventionRecord().setEditMode(CarePlanSession.EditMode.TASK_EDIT);

        if(getHaikuActivity() != null) {
            ((IRoverContext) getHostActivity()).setSideNavigationEnabled(false);
        }

        setHeader();
        // Registration is undone in onPause.
        carePlanController.onGoalPicked(this);

        // While the controller reports refreshing, the reload is skipped; refresh runs the same
        // reloadTask.
        if (!carePlanController.isRefreshing()) {
            reloadTask();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes later note edits treat the web view as absent.
        noteWebView = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the soft keyboard through the window token, and only while the view still exists.
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != getView()) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // The picker is closed so that none stays open after the fragment pauses.
        dismissDatePicker();

        if (this.carePlanController != null) {
            this.carePlanController.onGoalUnpicked(this);
        }

        if(getHaikuActivity() != null) {
            ((IRoverContext) getHostActivity()).setSideNavigationEnabled(true);
        }

        ViewHelper.hideKeyboard(getContext());
    }

    @Override
    public boolean onBackPressed() {
        // Back navigation is always handed to the controller, and the press is reported as
        // consumed.
        this.carePlanController.refreshList();
        return true;
    }
    // endregion

    // region Methods

    private boolean applyTaskStatus() {
        // Returns whether the fields may be edited. The checks run in order: pended plan, goal
        // status "2", goal status "3", task status "3". The first match writes its banner text and
        // returns false. For example, goal "2" with task "3" shows the unstarted message, not the
        // undo button.
        View root = getView();

        TextView pendedText = (TextView)root.findViewById(ViewIds.pendedText);
        TextView actionButton = (TextView) root.findViewById(ViewIds.pendedActionButton);

        // The banner is shown before the checks and hidden only when none of them match.
        progressView.setVisibility(View.VISIBLE);

        if (this.carePlanController.isLoading()) {
            this.carePlanController.bindDateFields(pendedText, actionButton);
            return false;
        } else if (goal.status.equals("2")) {
            showUnstartedStatus(pendedText, actionButton);
            return false;
        } else if (goal.status.equals("3")) {
            showDeferredStatus(pendedText, actionButton);
            return false;
        } else if (task.status.equals("3")) {
            showCompletedWithUndo(pendedText, actionButton);
            return false;
        }

        progressView.setVisibility(View.GONE);
        return true;
    }

    private void confirmNoteEdit() {
        // A visible formatted description is only replaced after the user confirms
        if (noteWebView == null || noteWebView.getVisibility() == View.GONE) {
            // The empty comment makes showCommentDialog prefill the dialog with the task's plain
            // note.
            showCommentDialog("");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(StringIds.taskCommentTitle);
        builder.setPositiveButton(getString(StringIds.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showCommentDialog("");
            }
        });
        builder.setMessage(getString(StringIds.overwriteNoteMessage));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(StringIds.cancel), null);

        AlertDialog dialog = builder.show();
        // The controller is given the dialog to track.
        this.carePlanController.onDialogDismissed(dialog);
    }

    private void confirmComplete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(StringIds.cancelTaskTitle);
        builder.setPositiveButton(getString(StringIds.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                completeTask();
            }
        });
        builder.setMessage(getString(StringIds.cancelTaskMessage));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(StringIds.cancel), null);

        AlertDialog dialog = builder.show();
        this.carePlanController.onDialogDismissed(dialog);
    }

    private void completeTask() {
        // The task is marked dirty before navigating back, so the session hears of the change
        // before the screen closes.
        CarePlanUtils.cancelTask(task);
        markDirty();
        this.carePlanController.refreshList();
    }

    private void dismissDatePicker() {
        if (this.datePickerDialog != null) {
            this.datePickerDialog.dismiss();
        }
    }

    private void reloadTask() {
        // If the session has no current goal or task, the user sees a toast and the screen closes
        // through the host's back press.
        loadEntities();

        if (goal == null || task == null) {
            finishWithError();
            return;
        }
        View root = getView();
        root.setVisibility(View.VISIBLE);
        bindViews(root);

        // Runs after bindViews, because resuming a name edit needs nameView to be set up.
        promptForComment();
    }

    private void updateFields() {
        // Task status "3" strikes through the name, and the same status also locks the fields
        // through applyTaskStatus.
        boolean enableFields = applyTaskStatus();
        boolean cancelled = task.status.equals("3");

        nameView.setEnabled(enableFields);
        nameView.setStrikethrough(cancelled);
        ViewHelper.setEnabledWithIcon(dueDateView, enableFields, getContext());
        ViewHelper.setEnabledWithIcon(completedDateView, enableFields, getContext());
        priorityPicker.setEnabled(enableFields);
        outcomePicker.setEnabled(enableFields);

        View.OnClickListener noteOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmNoteEdit();
            }
        };

        // The note area is enabled or disabled like the other fields; tapping it leads to
        // confirmNoteEdit.
        ViewHelper.updateActionButton(enableFields, noteContainer, noteIcon, noteWebView, noteOnClick, getContext());
        // Rebuilds the menu so that the cancel option reflects the new status.
        getHostActivity().invalidateOptionsMenu();
    }

    private void finishWithError() {

        Toast.makeText(getContext(), StringIds.taskLoadFailed, Toast.LENGTH_LONG).show();
        getHostActivity().onBackPressed();
    }

    /**
     * Resumes an edit the session kept pending. A pended plan clears it. Empty text does nothing.
     * A pending state that differs from task.previousState clears it, unless the current user made
     * the last edit. A pending display-name edit refills and clicks the name view. Any other
     * pending text opens the comment dialog.
     */
    private void promptForComment() {
        if (this.carePlanController.isLoading()) {

            this.carePlanController.getInterventionRecord().setErrorState(false, "", "");
            return;
        }

        String comment = this.carePlanController.getInterventionRecord().getErrorMessage();

        if (TextUtils.isEmpty(comment)) {
            return;
        }

        if (!this.carePlanController.getInterventionRecord().getStatusMessage().equals(task.previousState) && !task.lastEditedByCurrentUser){

            this.carePlanController.getInterventionRecord().setErrorState(false, "", "");
            return;
        }

        if (this.carePlanController.getInterventionRecord().hasError()) {
            nameView.setPendedText(this.carePlanController.getInterventionRecord().getErrorMessage());
            nameView.performClick();
        } else {
            showCommentDialog(comment);
        }
    }

    private void showCommentDialog(String comment) {
        // Does nothing if the fragment manager already holds a dialog fragment, so dialogs do not
        // stack.
        if (ViewHelper.hasDialogFragment(getFragmentManager())) {
            return;
        }

        EditTextDialog dialog;
        String dialogTitle = getContext().getString(StringIds.taskCommentTitle);

        if (!TextUtils.isEmpty(comment)) {
            dialog = EditTextDialog.newInstanceWithOptions(comment, dialogTitle, 30000, false, false);
        }
        else {
            // With no pending text, the dialog starts from the existing plain note pieces joined
            // together.
            dialog = EditTextDialog.newInstanceWithOptions(CarePlanUtils.joinNotes(task.descriptionNote), dialogTitle, 30000, false, false);

        } dialog.setTargetFragment(this, COMMENT_REQUEST);
        // Because this fragment was set as the target, the result comes back to onActivityResult
        // under COMMENT_REQUEST.
        dialog.show(getFragmentManager(), "FORMATTED_TASK_COMMENTS");
    }
    // endregion

    // region Loading UI logic
    private void loadEntities() {
        goal = carePlanController.getInterventionRecord().getSelectedGoal();
        task = carePlanController.getInterventionRecord().getSelectedTask();
    }

    private void setupNote(View root) {
        noteContainer = (LinearLayout)root.findViewById(ViewIds.noteContainer);
        noteIcon = (ImageView)root.findViewById(ViewIds.noteIcon);
        noteTextView = (TextView)root.findViewById(ViewIds.noteText);

        String formattedNote = CarePlanUtils.joinNotes(task.formattedDescription);


        // The plain note wins when it was edited here or when there is no formatted text. For
        // example, an edited note with formatted text still shows as plain text, and noteWebView
        // then stays null.
        if (task.noteEdited || TextUtils.isEmpty(formattedNote)) {

            String text = CarePlanUtils.joinNotes(task.descriptionNote);
            noteTextView.setText(text);
            noteTextView.setVisibility(View.VISIBLE);
        } else {
            noteWebView = (ClickableWebView)root.findViewById(ViewIds.noteWebView);
            noteWebView.setVisibility(View.VISIBLE);
            noteWebView.loadHtml(formattedNote, null);
        }
    }

    private void setupCompletedDate(View root) {
        completedDateView = (TextView)root.findViewById(ViewIds.completedDate);

        // A task without a parseable completed date leaves the field blank.
        completedDate = EpochDateUtils.parseSerialDay(task.completedDate);
        if (completedDate != null) {
            completedDateView.setText(this.formatter.format(completedDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
        }

        completedDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The completed date can range from the earliest allowed date up to the start of
                // today, so future days cannot be chosen.
                Date minDate = ViewHelper.getEarliestDate();
                Date maxDate = DateUtils2.startOfDay(new Date());

                dismissDatePicker();
                datePickerDialog = DatePickerDialog2.create("", false, CarePlanUtils.toStartOfDayCalendar(completedDate), false, true, minDate, maxDate);
                datePickerDialog.setTargetFragment(CarePlanTaskEditFragment.this, COMPLETED_DATE_REQUEST);
                datePickerDialog.show(getFragmentManager(), "COMPLETEDDATEKEY");
            }
        });
    }

    private void setupProgress(View root) {
        this.progressView = root.findViewById(ViewIds.pendedBanner);
    }

    private void setupName(View root) {
        nameView = (EditableTextView)root.findViewById(ViewIds.taskName);
        nameView.setText(task.displayName);
        // A finished name edit comes back through onActivityResult under
        // EditableTextView.TEXT_EDIT_REQUEST_CODE.
        nameView.setTextChangeListener(this);
    }

    private void setupDueDate(View root) {
        dueDateView = (TextView)root.findViewById(ViewIds.dueDate);

        dueDate = EpochDateUtils.parseSerialDay(task.dueDate);
        if (dueDate != null) {
            dueDateView.setText(this.formatter.format(dueDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
        }

        dueDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Date minDate = ViewHelper.getEarliestDate();
                // The active state of the task sets the past-day flag passed to the picker. Unlike
                // the completed-date picker, no maximum date is passed.
                boolean enableSelectPastDays = CarePlanUtils.isTaskActive(task);

                dismissDatePicker();
                datePickerDialog = DatePickerDialog2.create("", false, CarePlanUtils.toStartOfDayCalendar(dueDate), false, enableSelectPastDays, minDate, null);
                datePickerDialog.setTargetFragment(CarePlanTaskEditFragment.this, DUE_DATE_REQUEST);

                datePickerDialog.show(getFragmentManager(), "DUEDATEKEY");
            }
        });
    }

    private void setupOutcome(View root) {

        outcomePicker = (CategoryValueSpinner)root.findViewById(ViewIds.outcomeSpinner);

        // The value list is built from the task's current outcome. The initial selection is made
        // before the change listener is attached, so binding the view does not call
        // onOutcomeChanged.
        List<CategoryValue> outcomeValues = carePlanController.getInterventionRecord().getTaskOutcomes(task.outcome);
        outcomePicker.setItems(outcomeValues, DataRequirement.None);

        CategoryValue currentValue = carePlanController.getInterventionRecord().getTaskOutcome(task.outcome);
        if (!TextUtils.isEmpty(task.outcome) && !ViewHelper.isSameValueSelected(outcomePicker, currentValue)) {
            outcomePicker.setSelection(currentValue);
        }

        outcomePicker.setChangeListener(new CategoryValueListener() {
            @Override
            public void accept(final CategoryValue catVal) {
                onOutcomeChanged(catVal);
            }
        });
    }

    private void setupPriority(View root) {

        priorityPicker = (CategoryValueSpinner)root.findViewById(ViewIds.prioritySpinner);

        // Follows the same order as the outcome picker: items, then the initial selection, then
        // the listener.
        List<CategoryValue> priorityValues = carePlanController.getInterventionRecord().getTaskPriorities(task.priority);
        priorityPicker.setItems(priorityValues, DataRequirement.None);

        CategoryValue currentValue = carePlanController.getInterventionRecord().getTaskPriority(task.priority);
        if (!TextUtils.isEmpty(task.priority) && !ViewHelper.isSameValueSelected(priorityPicker, currentValue)) {
            priorityPicker.setSelection(currentValue);
        }

        priorityPicker.setChangeListener(new CategoryValueListener() {
            @Override
            public void accept(final CategoryValue catVal) {
                onPriorityChanged(catVal);
            }
        });
    }

    /**
     * The order matters. The progress view and note view must exist before updateFields runs,
     * because applyTaskStatus and updateActionButton use them.
     */
    private void bindViews(View root) {
        setupProgress(root);
        setupName(root);
        setupDueDate(root);
        setupCompletedDate(root);
        setupPriority(root);
        setupOutcome(root);
        setupNote(root);
        updateFields();
    }
    // endregion

    // region Pended Status

    private void showUnstartedStatus(TextView pendedText, TextView actionButton) {

        pendedText.setText(getString(StringIds.goalUnstartedStatus));
        actionButton.setVisibility(View.GONE);
    }

    private void showDeferredStatus(TextView pendedText, TextView actionButton) {

        pendedText.setText(getString(StringIds.goalDeferredStatus));
        actionButton.setVisibility(View.GONE);
    }

    private void showCompletedWithUndo(TextView pendedText, TextView actionButton) {

        // Shown for a task with status "3"; the button runs reopenTask.
        pendedText.setText(getString(StringIds.taskCanceledStatus));

        actionButton.setText(getString(StringIds.undo));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reopenTask();
            }
        });
    }
    // endregion

    // region Properties
    private void setHeader() {

        setTitle(StringIds.taskEditTitle);
        setSubtitle(CommonStrings.defaultSubtitle);
        ((IRoverContext) getHostActivity()).setPatientSummaryPopupEnabled(false);
        ((IRoverContext)getHostActivity()).hideTooltip();
    }

    private void reopenTask() {
        // Setting status "0" makes updateFields unlock the fields and hide the banner, and the
        // change is then marked dirty.
        task.status = "0";
        updateFields();
        markDirty();
    }

    private void onCompletedDateChanged(Date date) {

        completedDate = date;

        if (completedDate != null) {
            completedDateView.setText(this.formatter.format(completedDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
            // The date is stored as the serial number of its start-of-day calendar, written as a
            // string.
            task.completedDate = Integer.toString(EpochDateUtils.toSerialNumber(CarePlanUtils.toStartOfDayCalendar(completedDate)));
            CarePlanUtils.completeTask(task, completedDate);
        }
        else {
            completedDateView.setText("");
            // A cleared date blanks the field and passes the task to resetTask instead of
            // completeTask.
            CarePlanUtils.resetTask(task);
        }

        markDirty();
    }

    private void onNameEdited(Intent data) {
        // The edited name is read from the result bundle and trimmed before it is shown and
        // stored.
        Bundle args = DateTimeResultParser.parse(null, data);
        String taskName = (String) args.getSerializable("EDITABLE_TEXT_VIEW");

        taskName = taskName.trim();

        nameView.setText(taskName);
        task.displayName = taskName;
        markDirty();
    }

    private void onDueDateSelected(Intent data) {
        Bundle intentBundle = DateTimeResultParser.parse(null, data);
        dueDate = (Date) intentBundle.getSerializable("DATETIMEKEY");

        if (dueDate != null) {
            dueDateView.setText(this.formatter.format(dueDate, "MM/dd/yyyy", DateFormat.getDateFormat(getContext())));
            task.dueDate = Integer.toString(EpochDateUtils.toSerialNumber(CarePlanUtils.toStartOfDayCalendar(dueDate)));
        }
        else {
            dueDateView.setText("");
            // A cleared picker stores an empty string as the due date.
            task.dueDate = "";
        }

        markDirty();
    }

    private void onOutcomeChanged(CategoryValue catVal) {
        String outcome = CarePlanUtils.getCategoryValueText(catVal);

        // Choosing the same value again changes nothing and does not mark the task dirty.
        if (!outcome.equals(task.outcome)) {
            task.outcome = outcome;
            markDirty();
        }
    }

    private void onPriorityChanged(CategoryValue catVal) {
        String priority = CarePlanUtils.getCategoryValueText(catVal);

        if (!priority.equals(task.priority)) {
            task.priority = priority;
            markDirty();
        }
    }

    private void markDirty() {
        // Every edit path ends here: the task is flagged, the session is notified, and the menu is
        // rebuilt.
        task.dirty = true;
        carePlanController.getInterventionRecord().markProblemDirty();
        getHostActivity().invalidateOptionsMenu();
    }

    @Override
    public String getIdentifier() {
        // Unlike the problem list's identifier, this one has no index, so every task edit page
        // reports the same value.
        return "CarePlanTaskEditFragment";
    }

    private void onNoteEdited(Intent data) {
        Bundle args = DateTimeResultParser.parse(null, data);
        String updatedComment = (String) args.getSerializable("EDITABLE_TEXT_VIEW");

        updatedComment = updatedComment.trim();
        // The trimmed note is split into chunks for descriptionNote. noteEdited makes setupNote
        // show plain text from then on.
        List<String> strings = CarePlanUtils.splitIntoChunks(updatedComment);
        task.descriptionNote = strings;
        task.noteEdited = true;

        if (noteWebView != null) {
            noteWebView.setVisibility(View.GONE);
        }

        noteTextView.setText(updatedComment);
        noteTextView.setVisibility(View.VISIBLE);

        markDirty();
    }
    // endregion

    // region Callbacks
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are never handled here; they go straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == DUE_DATE_REQUEST) {
            this.onDueDateSelected(data);
        } else if (requestCode == COMPLETED_DATE_REQUEST) {
            Bundle intentBundle = DateTimeResultParser.parse(null, data);
            Date date = (Date) intentBundle.getSerializable("DATETIMEKEY");
            this.onCompletedDateChanged(date);
        } else if (requestCode == EditableTextView.TEXT_EDIT_REQUEST_CODE){
            this.onNameEdited(data);
        } else if (requestCode == COMMENT_REQUEST) {
            this.onNoteEdited(data);
        } else if (requestCode==EditTextDialog.EDIT_TEXT_REQUEST_CODE){
            // The pending name text is cleared, and the dialog's text, display-name flag and the
            // task's previousState go to the controller.
            nameView.setPendedText("");
            Bundle args = DateTimeResultParser.parse(null, data);
            boolean isNameEdited = args.getBoolean("Edit_Text_Dialog_Editing_Display_Name");
            String text = args.getString("EDITABLE_TEXT_VIEW");
            this.carePlanController.showConfirmation(text, task.previousState, isNameEdited);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void refresh() {
        // A refresh always reloads the task from the session's current selection.
        reloadTask();
    }
    // endregion
}
