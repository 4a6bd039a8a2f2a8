/*
 * Shows and edits one to-do task from the host's session: its completed date, priority, outcome,
 * notes and a collapsible list of details. Each edit writes into the TaskItem and hands it to the
 * session through pushTaskUpdate, but nothing reaches the server until onPause calls saveTask.
 * saveTask puts the whole task list through the session's ResourceClient, with this fragment as
 * the delegate. The session's filter-applied flag is set before the put and cleared in updated, so
 * it marks a save in flight across pause and resume. updated then either reports the error or
 * re-selects the task, and in both cases reloads the task and rebinds every view.
 */
package com.brivitra.clinical.todolist.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.todolist.ToDoListHostFragment;
import com.brivitra.clinical.todolist.ToDoListLayoutIds;
import com.brivitra.clinical.todolist.ToDoListSession;
import com.brivitra.clinical.todolist.ToDoListStringIds;
import com.brivitra.clinical.todolist.ToDoListViewIds;
import com.brivitra.clinical.todolist.TodoListUtils;
import com.brivitra.clinical.todolist.ToDoViewUtils;
import com.brivitra.clinical.todolist.adapter.TaskItem;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.resources.todolist.common.TaskIdentifier;
import com.brivitra.haiku.resources.todolist.entities.ToDoTaskEntity;
import com.brivitra.haiku.resources.todolist.entities.ToDoTaskListEntity;
import com.brivitra.model.CategoryValue;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.util.EpochDateUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TaskDetailFragment extends BaseFragment implements ResourceClientDelegate<ToDoTaskListEntity> {

    /**
     * Request code given to the date picker as its target; onActivityResult acts only on results
     * that carry it together with RESULT_OK.
     */
    private static final int dateRequestCode = -568740026;
    /**
     * dialogView is non-null only while the notes dialog is open, so onPause can hide the keyboard
     * tied to its window; bannerView is the read-only banner found in bindBanner.
     */
    private View dialogView, bannerView;
    private TaskItem task;
    /**
     * Last selected outcome and priority; the pick dialogs refresh them from the task when it has
     * a value and use them to preselect a row.
     */
    private CategoryValue category, priority;
    private TextInputEditText completedDateField, categoryField, notesField, priorityField;
    private TextView detailsToggle;
    private DateFormatter dateFormatter;
    MessageDisplay alertHelper;
    private String notesText;
    private Date dueDate;
    private ResourceClient<ToDoTaskListEntity> taskClient;
    /**
     * Boxed and unset until onCreateView; set there from the task's read-only reason or the
     * session error, and in reloadTask from the session error alone.
     */
    private Boolean readOnly;
    private DatePickerDialog2 datePickerDialog;

    /**
     * Closes any picker left from an earlier tap, so repeated taps on the date field do not stack
     * dialogs.
     */
    private void dismissDatePicker() {
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
    }

    /**
     * True when the task carries a non-empty completed date; recomputed on each applyEditability
     * and used to choose the banner text.
     */
    private boolean hasDueDate;

    /**
     * Confirm action for clearing the date of a PRN task that has details: the date, outcome and
     * notes are wiped in both the fields and the task, then a single pushTaskUpdate hands the
     * session one combined change.
     */
    DialogInterface.OnClickListener clearClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            completedDateField.setText("");
            task.setCompletedDate("");
            categoryField.setText("");
            task.setOutcome(null);
            notesField.setText("");
            task.setComments(new ArrayList<String>());
            pushTaskUpdate();
        }
    };

    DialogInterface.OnClickListener dismissClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            alertHelper.dismiss();
        }
    };

    /**
     * Must run after bindViews, because it uses the fields and banner that binding looks up; every
     * field is clickable only when readOnly is false.
     */
    private void applyEditability() {
        hasDueDate = !TextUtils.isEmpty(task.getCompletedDate());
        showReadOnlyBanner();
        ToDoViewUtils.setClickableNoBackground(completedDateField, !readOnly);
        ToDoViewUtils.setClickableNoBackground(priorityField, !readOnly);
        ToDoViewUtils.setClickableNoBackground(categoryField, !readOnly);
        ToDoViewUtils.setClickableNoBackground(notesField, !readOnly);
    }

    /**
     * Order of precedence: a session error wins, then for read-only tasks their own reason,
     * otherwise the completed-read-only text when a date is set; null means there is no banner
     * text.
     */
    private String getReadOnlyMessage() {
        if (!TextUtils.isEmpty(getTaskController().getErrorMessage())) {
            return getTaskController().getErrorMessage();
        } else if (readOnly) {
            return !TextUtils.isEmpty(task.getReadOnlyReason())
                    ? task.getReadOnlyReason()
                    : null;
        } else {
            return hasDueDate ? getString(ToDoListStringIds.task_completed_read_only) : null;
        }
    }

    private ToDoListSession getTaskController() {
        return ((ToDoListHostFragment) getFragmentHost()).getToDoSession();
    }

    /**
     * Failure path from updated: the error is toasted, and the session is marked PRN-only, which
     * keeps onPause from calling saveTask. The task and views are then rebuilt from the session.
     */
    private void showSaveError(String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        getTaskController().setPrnOnly(true);
        reloadTask();
    }

    /**
     * Success path: clearing the dirty state keeps the next onPause from putting the same changes
     * again, and the reload picks up whatever item updateMatchingTask just selected.
     */
    private void onSaveSuccess() {
        getTaskController().clearDirty();
        getTaskController().setPrnOnly(false);
        reloadTask();
    }

    /**
     * True when the task has a non-empty outcome or a comment list whose string form is not "[]";
     * decides whether clearing the date needs a confirmation.
     */
    private boolean hasAnyDetails() {
        return task.getOutcome() != null && !TextUtils.isEmpty(task.getOutcome()) ||
                task.getComments() != null && !task.getComments().toString().equals("[]");
    }

    /**
     * Edits are saved only while the host reports that network use is allowed; saveTask returns
     * early otherwise.
     */
    private boolean canEdit() {
        return ((ToDoListHostFragment) getFragmentHost()).canUseNetwork();
    }

    /**
     * Pans the window instead of resizing it and forces the soft keyboard up, so the focused notes
     * input is ready for typing as soon as the dialog shows.
     */
    private void showKeyboard() {
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void showNotesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        // Inflated with no parent because the dialog owns it; kept in dialogView until one of the
        // buttons closes the dialog.
        final View dialogContent = inflater.inflate(ToDoListLayoutIds.notes_dialog, null);
        builder.setView(dialogContent);
        dialogView = dialogContent;

        builder.setTitle(getString(ToDoListStringIds.notes_dialog_title));
        final EditText notesInput = (EditText) dialogContent.findViewById(ToDoListViewIds.notes_input);
        notesInput.requestFocus();
        notesInput.setMaxLines(Integer.MAX_VALUE);
        notesInput.setHorizontallyScrolling(false);
        notesInput.setVerticalScrollBarEnabled(true);

        // Caps the input at a quarter of the screen height so long notes scroll inside the dialog;
        // on a display 1920 pixels high the input grows to at most 480 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        if (height > 0) {
            notesInput.setMaxHeight(height / 4);
        }

        // Comments are stored as a list; they are joined back into text for editing and split
        // again in applyNotes.
        if (!task.getComments().isEmpty()) {
            notesText = TodoListUtils.joinLines(task.getComments());
            notesInput.setText(notesText);
        }

        builder.setPositiveButton(getString(ToDoListStringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The keyboard is hidden using the dialog's window token before the dialog closes,
                // and dialogView is cleared so onPause no longer tries.
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getHostActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(dialogContent.getWindowToken(), 0);

                dialogView = null;
                applyNotes(notesInput.getText().toString());
            }
        });

        builder.setNegativeButton(getString(ToDoListStringIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getHostActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(dialogContent.getWindowToken(), 0);
                dialogView = null;
            }
        });
        AlertDialog alertDialog = builder.create();
        // Touches outside do not close it, so the notes are kept or dropped only by an explicit
        // button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        showKeyboard();
    }

    private void showDatePicker() {
        dismissDatePicker();
        final String COMPLETEDDATEKEY = "COMPLETEDDATEKEY";
        // Today is passed as the picker's date; the chosen value returns through onActivityResult
        // because this fragment is the target, with dateRequestCode.
        datePickerDialog = DatePickerDialog2.newInstance("", false, null, false, true, null, new Date());
        datePickerDialog.setTargetFragment(this, dateRequestCode);
        datePickerDialog.show(getFragmentManager(), COMPLETEDDATEKEY);
    }

    private void showCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The offered list depends on the current outcome; the current value is looked up again so
        // indexOf can preselect it, and indexOf gives -1 when it is absent, leaving no row
        // checked.
        final List<CategoryValue> categories = getTaskController().getOutcomeValues(task.getOutcome());

        if (!TextUtils.isEmpty(task.getOutcome())) {
            category = getTaskController().getOutcomeValue(task.getOutcome());
        }
        String[] arrayOfItems = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            arrayOfItems[i] = categories.get(i).getTitle();
        }
        builder.setSingleChoiceItems(arrayOfItems, categories.indexOf(category), null);
        builder.setPositiveButton(getString(ToDoListStringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // getCheckedItemPosition is -1 when no row is checked, so pressing OK with nothing
                // selected changes nothing.
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                if (position >= 0) {
                    applyCategory(categories.get(position));
                }
            }
        });

        builder.setNegativeButton(getString(ToDoListStringIds.cancel), null);
        // Clear passes null, which applyCategory shows as an empty field and stores as the text
        // from valueOrEmpty.
        builder.setNeutralButton(getString(ToDoListStringIds.clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                applyCategory(null);
            }
        });

        builder.setTitle(getString(ToDoListStringIds.outcome_dialog_title));

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showPriorityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Works like showCategoryDialog, but over the priority values and the task's priority.
        final List<CategoryValue> priorities = getTaskController().getPriorityValues(task.getPriority());

        if (!TextUtils.isEmpty(task.getPriority())) {
            priority = getTaskController().getPriorityValue(task.getPriority());
        }
        String[] arrayOfItems = new String[priorities.size()];
        for (int i = 0; i < priorities.size(); i++) {
            arrayOfItems[i] = priorities.get(i).getTitle();
        }
        builder.setSingleChoiceItems(arrayOfItems, priorities.indexOf(priority), null);
        builder.setPositiveButton(getString(ToDoListStringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                if (position >= 0) {
                    applyPriority(priorities.get(position));
                }
            }
        });

        builder.setNegativeButton(getString(ToDoListStringIds.cancel), null);
        builder.setNeutralButton(getString(ToDoListStringIds.clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                applyPriority(null);
            }
        });

        builder.setTitle(getString(ToDoListStringIds.priority_dialog_title));

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Puts the session's whole task list, not just this task, and only when there are changes or
     * flags and no put is in flight. The flag is set before the put so a later pause cannot start
     * a second one; updated clears it. The delegate is reattached first because an earlier onPause
     * set it to null.
     */
    private void saveTask() {
        if (getTaskController().hasChangesOrFlagged() && !getTaskController().isFilterApplied()) {
            if (!canEdit()) {
                return;
            }
            getTaskController().setFilterApplied(true);
            if (taskClient != null && taskClient.getDelegate() != this) {
                taskClient.setDelegate(this);
            }
            taskClient.put(getTaskController().getTaskList());
        }
    }

    private void bindDetails(View view) {
        final LinearLayout container = view.findViewById(ToDoListViewIds.details_container);
        // bindViews runs on every resume and reload, so old rows are removed first; otherwise they
        // would pile up.
        container.removeAllViews();

        detailsToggle = view.findViewById(ToDoListViewIds.details_toggle);

        // Each map entry becomes one label and value row, in the map's iteration order.
        Map<String, String> detailMap = getTaskController().buildDetailMap(task, getContext());

        for (String key : detailMap.keySet()) {
            LinearLayout detailContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(ToDoListLayoutIds.detail_row,
                    container, false);
            TextView keyTextView = detailContainer.findViewById(ToDoListViewIds.detail_label);
            keyTextView.setText(key);
            // An empty value leaves the row's value view as the layout inflated it.
            if (!detailMap.get(key).isEmpty()) {
                TextView valueTextView = detailContainer.findViewById(ToDoListViewIds.detail_value);
                valueTextView.setText(detailMap.get(key));
            }
            container.addView(detailContainer);
        }

        // Tapping the toggle flips the rows between shown and gone.
        detailsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container.getVisibility() == View.GONE) {
                    container.setVisibility(View.VISIBLE);
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        });
    }

    private void bindNotesField(View view) {
        notesField = view.findViewById(ToDoListViewIds.notes_field);
        if (task.getComments().isEmpty()) {
            notesField.setText("");
        } else {
            notesField.setText(TodoListUtils.joinLines(task.getComments()));
        }
        notesField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A PRN task needs a completed date before notes can be entered; until then a
                // message explains this instead of opening the dialog.
                if (task.isPrn() && TextUtils.isEmpty(task.getCompletedDate()))
                    alertHelper.showDialog(getHostActivity(), "",
                            getString(ToDoListStringIds.completed_date_required));
                else
                    showNotesDialog();
            }
        });
    }

    private void bindDueDateField(View view) {
        completedDateField = view.findViewById(ToDoListViewIds.completed_date_field);
        // The date string is parsed even when it is empty, and dueDate keeps the result; the field
        // shows a formatted date only when the task has one.
        Calendar parsedDate = EpochDateUtils.parseZonedTime(task.getCompletedDate());
        dueDate = parsedDate.getTime();
        if (!TextUtils.isEmpty(task.getCompletedDate())) {
            completedDateField.setText(dateFormatter.formatDate(dueDate, "MM/dd/yyyy",
                    DateFormat.getDateFormat(getContext())));
        } else {
            completedDateField.setText("");
        }

        completedDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    /**
     * Each bind reads the current task, so this also refreshes the screen after reloadTask swaps
     * the item; the banner is only looked up here and shown later by applyEditability.
     */
    private void bindViews() {
        View view = getView();
        bindBanner(view);
        bindTitle(view);
        bindDueDateField(view);
        bindPriorityField(view);
        bindCategoryField(view);
        bindNotesField(view);
        bindDetails(view);
    }

    private void bindBanner(View view) {
        bannerView = view.findViewById(ToDoListViewIds.read_only_banner);
    }

    private void bindTitle(View view) {
        ((TextView) view.findViewById(ToDoListViewIds.task_title)).setText(task.getDisplayName());
    }


    private void bindCategoryField(View view) {
        categoryField = view.findViewById(ToDoListViewIds.outcome_field);
        if (TextUtils.isEmpty(task.getOutcome())) {
            categoryField.setText("");
        } else {
            // The stored outcome is turned back into its CategoryValue, and that value's title is
            // shown rather than the stored text.
            categoryField.setText(getTaskController().getOutcomeValue(task.getOutcome()).getTitle());
        }

        categoryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the notes field: a PRN task needs a completed date before an
                // outcome can be chosen; the priority field below has no such check.
                if (task.isPrn() && TextUtils.isEmpty(task.getCompletedDate()))
                    alertHelper.showDialog(getHostActivity(), "",
                            getString(ToDoListStringIds.completed_date_required));
                else
                    showCategoryDialog();
            }
        });
    }

    private void bindPriorityField(View view) {
        priorityField = view.findViewById(ToDoListViewIds.priority_field);
        if (TextUtils.isEmpty(task.getPriority())) {
            priorityField.setText("");
        } else {
            priorityField.setText(getTaskController().getPriorityValue(task.getPriority()).getTitle());
        }

        priorityField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPriorityDialog();
            }
        });

    }

    /**
     * With no message the banner is left as it is; otherwise the message goes into the main text
     * view, the mirrored view is hidden and the banner is shown.
     */
    private void showReadOnlyBanner() {
        String message = getReadOnlyMessage();
        if (message == null)
            return;
        View topRight = getView();

        TextView readOnlyView = topRight.findViewById(ToDoListViewIds.read_only_message);
        TextView readOnlyViewMirrored = topRight.findViewById(ToDoListViewIds.read_only_message_mirrored);
        readOnlyView.setText(message);
        readOnlyViewMirrored.setVisibility(View.GONE);
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the text and shows it in the field; only text that differs from the task's joined
     * comments is stored on the task as chunks from splitIntoChunks and pushed.
     */
    private void applyNotes(String text) {
        notesText = text;
        if (!TextUtils.isEmpty(text)) {
            notesField.setText(text);
        } else {
            notesField.setText("");
        }
        if (!text.equals(TodoListUtils.joinLines(task.getComments()))) {
            task.setComments(TodoListUtils.splitIntoChunks(text));
            pushTaskUpdate();
        }
    }

    /**
     * The field updates at once, but the task is changed and pushed only when the new stored text
     * differs, so picking the current value again pushes nothing.
     */
    private void applyCategory(CategoryValue value) {
        category = value;
        if (value != null) {
            categoryField.setText(value.getTitle());
        } else {
            categoryField.setText("");
        }
        String newText = TodoListUtils.valueOrEmpty(value);
        if (!newText.equals(task.getOutcome())) {
            task.setOutcome(newText);
            pushTaskUpdate();
        }
    }

    /**
     * Same flow as applyCategory, applied to the task's priority.
     */
    private void applyPriority(CategoryValue value) {
        priority = value;
        if (value != null) {
            priorityField.setText(value.getTitle());
        } else {
            priorityField.setText("");
        }
        String newText = TodoListUtils.valueOrEmpty(value);
        if (!newText.equals(task.getPriority())) {
            task.setPriority(newText);
            pushTaskUpdate();
        }
    }

    // Re-selects the task under its new instant when the server reports it was replaced.
    private void updateMatchingTask(List<ToDoTaskEntity> tasks) {
        // A null or empty list means nothing was replaced, so the selection stays as it is.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        Identifier id = task.getTaskIdentifier();
        for (ToDoTaskEntity updatedTask : tasks) {
            // A match on the old instant means the server moved this task to a new instant; the
            // task under the new instant becomes the selected one, and only the first match
            // counts.
            if (id.equals(new TaskIdentifier(updatedTask.taskId, updatedTask.previousInstant))) {
                getTaskController().setActiveItem(getTaskController().findTask(new TaskIdentifier(updatedTask.taskId, updatedTask.taskInstant)));
                break;
            }
        }
    }

    /**
     * Only hands the task to the session; the server is reached later through saveTask.
     */
    private void pushTaskUpdate() {
        getTaskController().activateItem(task);
    }

    private void reloadTask() {
        task = getTaskController().getCurrentItem();
        // Unlike onCreateView, only the session error decides readOnly here, not the task's
        // read-only reason.
        readOnly = !TextUtils.isEmpty(getTaskController().getErrorMessage());
        bindViews();
        applyEditability();
    }

    private void showDiscardConfirm() {
        alertHelper.showConfirmation(getContext(), clearClickListener,
                dismissClickListener,
                getString(ToDoListStringIds.clear_completion_message), getString(ToDoListStringIds.clear_completion_title));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned date becomes the completed date, stored as text from
        // EpochDateUtils.toUtcOffsetSeconds; a null date means the user cleared the date.
        if (requestCode == dateRequestCode && resultCode == Activity.RESULT_OK) {
            Bundle dateResult = DateTimeResultParser.getResultBundle(getHostActivity(), data);
            Date time = (Date) dateResult.getSerializable("DATETIMEKEY");
            if (time != null) {
                completedDateField.setText(dateFormatter.formatDate(time, "MM/dd/yyyy",
                        DateFormat.getDateFormat(getContext())));
                task.setCompletedDate(EpochDateUtils.toUtcOffsetSeconds(TodoListUtils.toCalendar(time)));
                pushTaskUpdate();
            } else {
                // Clearing the date of a PRN task that has an outcome or notes asks first, because
                // clearClickListener then drops those details too; in every other case only the
                // date is cleared.
                if (task.isPrn() && hasAnyDetails()) {
                    showDiscardConfirm();
                } else {
                    completedDateField.setText("");
                    task.setCompletedDate("");
                    pushTaskUpdate();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ToDoListLayoutIds.task_detail_fragment, null);
        task = getTaskController().getCurrentItem();
        dateFormatter = getHaikuApplication().getDateFormatter();
        // Read-only when the task has any read-only reason, even an empty one, or when the session
        // reports a non-empty error.
        readOnly = !(task.getReadOnlyReason() == null && TextUtils.isEmpty(getTaskController().getErrorMessage()));
        alertHelper = new MessageDisplay();
        setTitle(getString(ToDoListStringIds.task_detail_title));
        setContentView(view);

        // The layout is passed in through setContentView, and the view returned is the one
        // BaseFragment builds around it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialogView != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getHostActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
        }
        // Leaving the screen saves, unless the back stack was popped or the session is PRN-only
        // after a failed save.
        if (!getTaskController().isBackStackPopped() && !getTaskController().isPrnOnly()) {
            saveTask();
        }
        // Detached right after any put, so the put's result is delivered only once onResume
        // reattaches the delegate.
        taskClient.setDelegate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onRefresh();
        if (getHaikuActivity() != null) {
            ((IRoverContext) getHostActivity()).setSideNavigationEnabled(false);
        }
        bindViews();
        applyEditability();
        // If a put from an earlier pause is still in flight, the progress bar shows and this
        // fragment is reattached so updated receives the result.
        taskClient = getTaskController().getTaskListClient();
        if (getTaskController().isFilterApplied()) {
            showProgressBar();
            taskClient.setDelegate(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContent();
    }

    @Override
    public void updated(ToDoTaskListEntity taskList, ResourceStatus status) {
        // Busy or null updates are ignored; only a settled list is applied to the session.
        if (taskList == null || status.isBusy())
            return;
        getTaskController().setTaskList(taskList, getContext());
        String errorMessage = getTaskController().getErrorMessage();
        // In offline mode the application suppresses error display: the error is replaced with an empty
        // string, so the save below counts as a success.
        if (getHostActivity() != null && getHaikuApplication().isOffline()) {
            errorMessage = "";
        }
        getTaskController().setErrorMessage(errorMessage);
        showContent();
        // Only the result of this fragment's own put, marked by the flag that saveTask set, is
        // treated as a save outcome; the flag is cleared first so a later pause can save again.
        if (getTaskController().hasChangesOrFlagged() && getTaskController().isFilterApplied()) {
            getTaskController().setFilterApplied(false);
            if (!TextUtils.isEmpty(errorMessage)) {
                showSaveError(errorMessage);
            } else {
                // On success the episodes are reloaded and the selection moves to the task's new
                // instant, before onSaveSuccess reloads the view from that task.
                getTaskController().loadEpisodes(dateFormatter, getContext());
                updateMatchingTask(taskList.updatedTasks);
                onSaveSuccess();
            }
        }
    }
}
