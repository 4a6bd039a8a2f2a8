/*
 * Runs a dialog where the user names a reminder task and picks when it is due, then creates that
 * task for the current patient and encounter. The base date-time picker supplies the date and time
 * views, the save button, the initial date and the selected date. Four quick-offset chips set the
 * selected date relative to the initial date, and they clear when the picker changes it. Saving
 * locks the inputs and sends a CreateTask request, and CreateTaskCallback then either unlocks the
 * form or marks the task saved and dismisses. Every pause also dismisses; only a dismissal while
 * resumed cancels outstanding commands and reports the outcome to the route owner (after a pause
 * the fragment's destroy cancels them).
 */
package com.brivitra.clinical.brain;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitra.clinical.brain.workflow.AddTaskRouteStep;
import com.brivitra.clinical.brain.workflow.WorkflowRouteContext;
import com.brivitra.clinical.worklist.services.CreateTask;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ReminderTaskDialog extends DateTimePickerDialogFragment<BrainBaseScheduleFragment.ViewModelHost> {
    public static final Factory factory = new Factory();
    /**
     * Cleared by clearViewCache each time the view is destroyed; a null map means there is nothing
     * to clear.
     */
    private HashMap viewCache;

    private EditText taskNameEditText;
    private TextView plus30MinsTextView;
    private TextView plus1HourTextView;
    private TextView plus2HoursTextView;
    private TextView plus4HoursTextView;
    private ProgressBar saveProgressBar;
    /**
     * Stays false unless CreateTaskCallback reports success, and is handed to the route owner in
     * onDismiss so it knows whether a task was created.
     */
    private boolean taskSaved;

    /**
     * These static bridges let the separate click listener and callback classes reach this
     * dialog's private state and methods.
     */
    public static final void applyOffset(ReminderTaskDialog dialog, TextView textView, int field, int amount) {
        dialog.applyOffsetToView(textView, field, amount);}

    public static final void setSaved(ReminderTaskDialog dialog, boolean saved) {
        dialog.taskSaved = saved;}

    public static final void updateSavingState(ReminderTaskDialog dialog, boolean enabled) {
        dialog.setSavingState(enabled);}

    @Override
    protected int getLayoutResId() {return BrainLayoutIds.reminder_task_dialog;
    }

    /**
     * A manual date or time change no longer matches any chip, so all four are deselected; null
     * equals none of them.
     */
    @Override protected void onDateTimeChanged() {
        updateSelection(null);}

    @Override protected void onSaveClicked() {
        // The form is locked before the request so a second tap cannot send a duplicate task; the
        // callback unlocks it again on failure.
        setSavingState(false);
        String sid = getFragmentHost().getWorkflowRouteContext().getPatient().getID();
        String dat = getFragmentHost().getWorkflowRouteContext().getEncounter().getDAT();
        // For a typed name of Check labs, the sent text is the localized reminder prefix, one
        // space, then Check labs.
        String taskStr = requireContext().getResources().getString(BrainStrings.add_task_reminder_prefix) + ' ' + taskNameEditText.getText();
        // The due time sent is whatever the picker or a chip last stored as the selected date.
        CreateTask.createTask(this, getEpicConnection(), sid, dat, taskStr, getSelectedDate(), new CreateTaskCallback());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // All wiring assumes the base class inflated a layout; if it returned null, that null is
        // passed straight back.
        if (rootView != null) {
            EditText taskNameEditText = rootView.findViewById(BrainIds.task_name);
            taskNameEditText.addTextChangedListener(new TextWatcher() {
                @Override public void afterTextChanged(Editable s) {
                    // The save button's enabled state is recomputed from the field's current text
                    // after every edit.
                    getSaveButton().setEnabled(!StringsKt.isBlank(taskNameEditText.getText()));}

                @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                        int after) {
                }

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                }});

            // The filters run in array order, so input is capped at 240 characters first and
            // BracketCharFilter then screens what remains.
            taskNameEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(240), new BracketCharFilter(taskNameEditText)});
            this.taskNameEditText = taskNameEditText;

            ProgressBar saveProgressBar = rootView.findViewById(BrainIds.save_progress);
            this.saveProgressBar = saveProgressBar;

            TextView minsTextView = rootView.findViewById(BrainIds.plus_30_mins);
            // Each listener keeps its chip and this dialog; the saved-state bundle is passed in
            // but never stored.
            minsTextView.setOnClickListener(new Plus30MinsClickListener(minsTextView, this, savedInstanceState));
            plus30MinsTextView = minsTextView;

            TextView hourTextView = rootView.findViewById(BrainIds.plus_1_hour);
            hourTextView.setOnClickListener(new Plus1HourClickListener(hourTextView, this, savedInstanceState));
            plus1HourTextView = hourTextView;

            TextView twoHoursTextView = rootView.findViewById(BrainIds.plus_2_hours);
            twoHoursTextView.setOnClickListener(new Plus2HoursClickListener(twoHoursTextView, this, savedInstanceState));
            plus2HoursTextView = twoHoursTextView;

            TextView fourHoursTextView = rootView.findViewById(BrainIds.plus_4_hours);
            fourHoursTextView.setOnClickListener(new Plus4HoursClickListener(fourHoursTextView, this, savedInstanceState));
            plus4HoursTextView = fourHoursTextView;

            // On a fresh open the name field is empty, so saving starts disabled; on re-creation
            // this step is skipped.
            if (savedInstanceState == null) {
                getSaveButton().setEnabled(false);}}
        return rootView;}

    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only while the fragment is resumed are pending commands cancelled and the add-task route
        // step dismissed, passing taskSaved as the result.
        if (isResumed()) {
            getCommandCollection().cancelAll();
            WorkflowRouteContext routeContext = getFragmentHost().getWorkflowRouteContext();
            routeContext.getOwner().dismissRoute(new AddTaskRouteStep(routeContext), taskSaved);}}

    @Override public void onPause() {
        super.onPause();
        // Leaving the screen always closes the dialog instead of keeping it open across a pause.
        dismiss();}

    private void updateSelection(View selectedView) {
        for (TextView textView : new TextView[]{plus30MinsTextView, plus1HourTextView, plus2HoursTextView,
            plus4HoursTextView}) {
            // Every chip except selectedView is deselected; the chosen one is left for
            // toggleOffset to flip.
            if (!Intrinsics.areEqual(textView, selectedView)) {
                textView.setSelected(false);}}}

    private void setInputsEnabled(boolean isEnabled) {
        for (TextView textView : new TextView[]{getDateTextView(), getTimeTextView(), plus30MinsTextView, plus1HourTextView,
            plus2HoursTextView, plus4HoursTextView, taskNameEditText}) {
            textView.setEnabled(isEnabled);
            // Disabled inputs are also dimmed to 70% opacity, covering the base class's date and
            // time views as well as this dialog's own fields.
            textView.setAlpha(isEnabled ? 1.0f : 0.7f);}}

    /**
     * Offsets are always measured from the initial date, never from the current selection, so
     * tapping +1 hour and then +2 hours from 14:00 gives 16:00, not 17:00.
     */
    private void applyOffsetToView(TextView textView, int offset, int quantity) {
        Calendar offsetCalendar = Calendar.getInstance();
        offsetCalendar.setTime(getInitialDate());
        offsetCalendar.add(offset, quantity);
        Date offsetDate = offsetCalendar.getTime();
        Intrinsics.checkNotNullExpressionValue(offsetDate, "calendar.time");
        setSelectedDate(offsetDate);
        toggleOffset(textView);}

    /**
     * Tapping an already selected chip undoes it: the date just set is replaced by the initial
     * date and the chip is deselected. For example, from 14:00 a first tap on +1 hour gives 15:00
     * with the chip selected, and a second tap returns to 14:00 with the chip cleared.
     */
    private void toggleOffset(TextView textView) {
        updateSelection(textView);
        if (textView.isSelected()) {
            setSelectedDate(getInitialDate());}
        textView.setSelected(!textView.isSelected());}

    // true re-enables the form and hides the progress indicator
    private void setSavingState(boolean isSaving) {
        getSaveButton().setEnabled(isSaving);
        // The save button's left padding switches between the normal and the saving dimension,
        // while its other three paddings are kept.
        int paddingEnd = getResources().getDimensionPixelSize(isSaving ? BrainDimensionIds.save_button_padding : BrainDimensionIds.save_button_padding_saving);
        getSaveButton().setPadding(paddingEnd, getSaveButton().getPaddingTop(), getSaveButton().getPaddingRight(),
            getSaveButton().getPaddingBottom());
        // The progress bar leaves the layout once the form is usable again.
        saveProgressBar.setVisibility(isSaving ? View.GONE : View.VISIBLE);
        setInputsEnabled(isSaving);}

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();}}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();}

    /**
     * The private constructor means the static factory field is the only instance.
     */
    public static final class Factory {
        private Factory() {
            // Hidden constructor
        }

        public final ReminderTaskDialog newInstance() {
            ReminderTaskDialog dialog = new ReminderTaskDialog();
            // The arguments start the picker at now, newArguments' default.
            dialog.setArguments(DateTimePickerDialogFragment.Companion.newArguments(new java.util.Date()));
            return dialog;}}
}
