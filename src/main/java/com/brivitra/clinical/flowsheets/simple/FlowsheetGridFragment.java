/*
 * Shows the flowsheet groups of the host's current column as a grid with a date header, and lets
 * the user switch to or create a column for another date. Picking a date returns through
 * onActivityResult: an existing column is handed to the host, otherwise createColumn starts a
 * LoadMiniFsWorkerFragment that answers in onMiniFsResult. Every path ends in refreshContent,
 * which recomputes each group's status by walking its cascade jump chain, redraws the header and
 * rebuilds the grid adapter. The scroll position is kept in savedGridPosition across data entry
 * and state restores.
 */
package com.brivitra.clinical.flowsheets.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.LoadMiniFsWorkerFragment;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.cascade.CascadingEvaluator;
import com.brivitra.clinical.flowsheets.ColumnVisibilityListener;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.TemplateEntity;
import com.brivitra.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The top-level flowsheet grid for the current column.
 */
public class FlowsheetGridFragment extends BaseFragment<Object, FlowsheetHostFragment> implements BackPressHandler,
        LoadMiniFsWorkerFragment.MiniFsHost, ColumnVisibilityListener {
    /**
     * Replaced with a new adapter on every setupGrid call.
     */
    private FlowsheetGroupAdapter gridAdapter;
    private GridView gridView;
    private TextView dateText;
    private TextView dayOfWeekText;
    private LinearLayout datePickerButton;
    /**
     * Static so that every instance and the static chain helpers below share one evaluator, since
     * those helpers have no fragment to hold it.
     */
    private static CascadingEvaluator cascadeRules = new CascadingEvaluator();

    /**
     * First visible grid position waiting to be restored, or -1 when none is pending; set on a
     * group click, saved and restored with instance state, and applied then cleared in onResume.
     */
    private int savedGridPosition = -1;

    /**
     * Asks LoadMiniFsWorkerFragment for a new column at the given date, passing the user,
     * department, patient and encounter DAT; the progress bar shown here stays up until
     * onMiniFsResult or onLoadStateChanged replaces it.
     */
    private void createColumn(Date when) {
        Patient patient = ((PatientContext) getActivity()).getPatient();
        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        String userId = getEpicSettings().getUserID();
        String depId = getEpicSettings().getDepartment().getID();
        String patId = patient.getID();
        String dat = encounter.getDAT();

        // The row IDs are copied into a new list, so later changes to the session's list do not
        // alter the request.
        ArrayList<String> pendingRows = new ArrayList<>(getFsSession().getRowIDs());

        showProgressBar();
        LoadMiniFsWorkerFragment.show(this, "FLOWSHEET_NEW_COLUMN_CMD", userId, depId, patId,
                dat, pendingRows, when, this.getFsSession(), null);
    }

    /**
     * Gives the start of the previous day: any time on a Tuesday yields Monday at 00:00 once
     * clearTimeOfDay runs; showDatePicker passes it to the picker alongside the current minute.
     */
    private Date getYesterday() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        DateUtils2.clearTimeOfDay(yesterday);
        return yesterday.getTime();
    }

    @Override
    public boolean onBackPressed() {
        getFragmentHost().isEditable();

        // Always returns true, reporting every back press as consumed.
        return true;
    }

    @Override
    public FlowsheetsSession getFsSession() {
        return getFragmentHost().getFsSession();
    }

    @Override
    protected void showProgressBar() {
        // Mark the content as not loaded before showing the progress indicator
        firstLoadFinished = false;
        super.showProgressBar();
    }

    @Override
    public void onLoadStateChanged(boolean isSuccess) {
        // A successful load redraws everything from the session; a failed one leaves the progress
        // bar showing.
        if (isSuccess){
            refreshContent();
        }
        else {
            showProgressBar();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The -1 default keeps the "nothing pending" meaning when the key is absent.
        if (savedInstanceState != null)
            savedGridPosition = savedInstanceState.getInt("com.brivitra.clinical.flowsheets.GRID_POSITION_TAG" ,-1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 matches the target request set in showDatePicker, so only date picker
        // results are handled here.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            Date newDate = (Date) data.getExtras().getSerializable("DATETIMEKEY");
            // The key is built from the picked date and the encounter DAT, so picking a date that
            // already has a column reuses it instead of loading a second one.
            String columnKey = FlowsheetsSession.generateColumnKey(newDate, ((PatientContext) getActivity()).getEncounter().getDAT());

            if (getFsSession().doesColumnExist(columnKey)) {
                // Hands the existing column's key to the host first, then redraws from the host's
                // current column.
                getFragmentHost().setCurrentColumnKey(columnKey);
                refreshContent();
            } else
                createColumn(newDate);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View masterView;

        masterView = inflater.inflate(LayoutIds2.flowsheet_grid_fragment, container, false);
        setContentView(masterView);

        gridView = (GridView)masterView.findViewById(ViewIds.group_grid);
        dateText = (TextView)masterView.findViewById(ViewIds.date_text);
        dayOfWeekText = (TextView)masterView.findViewById(ViewIds.day_of_week_text);
        datePickerButton = (LinearLayout)masterView.findViewById(ViewIds.date_picker_button);

        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Don't open the date picker again while one is already showing
                DialogFragment datePicker = (DialogFragment)getChildFragmentManager().findFragmentByTag("com.brivitra.clincal.flowsheets.DATE_PICKER_TAG");
                if (datePicker == null || !datePicker.getDialog().isShowing())
                    showDatePicker();
            }
        });

        // Returns the base class's view rather than masterView; masterView reaches the screen
        // through setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses the same class-name key as the addRow call in onResume, so each resume and pause
        // pair adds and removes one entry.
        getFragmentHost().removeValue(FlowsheetGridFragment.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        getFragmentHost().addRow(this, FlowsheetGridFragment.class.getName());

        // Refreshes only when a column is present, because the header and the group statuses both
        // read the host's current column.
        if (getFragmentHost().hasErrors() && getFragmentHost().getColumn() != null) {
            refreshContent();
        }

        // Restores the scroll position once, then resets it to -1 so later resumes don't jump
        // back.
        if (gridView != null && savedGridPosition != -1) {
            gridView.setSelection(savedGridPosition);
            savedGridPosition = -1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("com.brivitra.clinical.flowsheets.GRID_POSITION_TAG", savedGridPosition);
    }

    /**
     * Order matters: statuses are written into the session's group entities before setupGrid hands
     * those same entities to a new adapter.
     */
    private void refreshContent() {
        showContent();
        updateAllGroupStatuses();
        updateHeader();
        setupGrid();
    }

    private void updateAllGroupStatuses() {
        for (int i = 0; i < getFsSession().getGroups().size(); i++) {
            updateGroupStatus(i);
        }
    }

    /**
     * Walks the cascade chain from the group's first row. Any abnormal item in the chain makes the
     * group Abnormal; otherwise a last row that lands on a terminating cascade group makes it
     * Completed; anything else is Normal. For example, if row A's value matches a group jumping to
     * B, and B's value matches a terminating group, the chain is [A, B] and the group is Completed
     * unless A or B is abnormal.
     */
    private void updateGroupStatus(int groupPositionInSession) {
        FlowsheetGroupEntity group = getFsSession().getGroups().get(groupPositionInSession);

        // Expects every group to have at least one row; get(0) throws on an empty rows list.
        String firstRowId = group.rows.get(0);
        List<ItemEntity> items = getFragmentHost().getColumn().itemEntities;
        TemplateEntity template = getFsSession().getEntity().template;

        List<String> walkedRowIds = getJumpChainRowIds(firstRowId, items, template);
        if (hasAbnormalItem(walkedRowIds, items)) {
            group.groupStatus = FlowsheetGroupEntity.GroupStatus.Abnormal;
        }
        else if (endsWithTerminatingJump(walkedRowIds, items, template)) {
            group.groupStatus = FlowsheetGroupEntity.GroupStatus.Completed;
        }
        else {
            group.groupStatus = FlowsheetGroupEntity.GroupStatus.None;
        }

        // Read-only state is recomputed on every refresh from the group's position, the session
        // and the host's row ID.
        group.isReadOnly = FlowsheetUtils.isGroupEditBlocked(
                groupPositionInSession,
                getFsSession(),
                getFragmentHost().getCurrentColumnKey(),
                getContext());
    }

    /**
     * Opens the minute-interval date and time picker only when no fragment tagged
     * DatePickerDialog2.TAG is present; the picker's interval comes from the session's template.
     */
    private void showDatePicker() {
        FragmentManager fragments = getFragmentManager();
        DialogFragment datePicker = (DialogFragment)fragments.findFragmentByTag(DatePickerDialog2.TAG);
        if (datePicker == null) {
            int interval = getFsSession().getEntity().template.interval;
            MinuteIntervalDateTimeDialog dateTimePicker = MinuteIntervalDateTimeDialog.newInstance(
                    getString(FlowsheetsStrings.select_date_title),
                    true,
                    null,
                    true,
                    false,
                    getYesterday(),
                    DateUtils2.currentMinute(),
                    interval);
            // Request code 7 routes the picked date back to onActivityResult.
            dateTimePicker.setTargetFragment(this, 7);
            // Not cancelable, so back presses and taps outside the dialog don't dismiss it.
            dateTimePicker.setCancelable(false);
            dateTimePicker.show(getFragmentManager(), DatePickerDialog2.TAG);
        }
    }

    private void updateHeader() {
        ColumnEntity column = getFragmentHost().getColumn();
        DateFormatter formatter = ((HaikuApplication) getActivity().getApplication()).getLocaleSettings();

        // Both texts come from the current column's date and are formatted with the application's
        // locale settings.
        dateText.setText(formatter.formatDate(column.date, "M/d/yy", null));
        dayOfWeekText.setText(formatter.formatDayOfWeek(column.date));
    }

    /**
     * Builds a new adapter over the session's groups on each refresh, so the statuses just
     * computed are the ones shown.
     */
    private void setupGrid() {
        gridAdapter = new FlowsheetGroupAdapter(getActivity(), getFsSession().getGroups());
        gridAdapter.setGroupClickListener(new FlowsheetGroupAdapter.GroupClickListener() {
            @Override
            public void onGroupClick(int position) {
                getFragmentHost().showDataEntry(position);

                // Remembers the first visible row so the grid scrolls back there when this
                // fragment resumes after data entry.
                savedGridPosition = gridView.getFirstVisiblePosition();
            }
        });
        gridView.setAdapter(gridAdapter);

    }

    /**
     * Reports whether any of these rows have an abnormal value.
     */
    public static boolean hasAbnormalItem(List<String> rowIds, List<ItemEntity> items) {
        boolean abnormalFound = false;
        // Null lists and rows without an item count as not abnormal; the loop stops at the first
        // abnormal item.
        if (rowIds != null && items != null) {
            for (String itemRowId : rowIds) {
                ItemEntity item = ItemEntity.itemWithRowID(items, itemRowId);
                if (item != null && item.abnormalStatus == AbnormalStatus.Abnormal) {
                    abnormalFound = true;
                    break;
                }
            }
        }

        return abnormalFound;
    }

    /**
     * Reports whether the last row of the cascade chain matches a group that terminates jumping.
     */
    public static boolean endsWithTerminatingJump(List<String> rowIds, List<ItemEntity> items, TemplateEntity template) {
        boolean terminated = false;

        // Null or empty input gives false; only the chain's last row is examined.
        if (rowIds != null && !rowIds.isEmpty() && items != null) {
            // Grab the last row we found for this group and determine the cascading groups its value matches
            String lastRowId = rowIds.get(rowIds.size() - 1);
            ItemEntity lastItem = ItemEntity.itemWithRowID(items, lastRowId);
            if (lastItem != null &&
                    lastItem.value != null && !lastItem.value.isEmpty()){

                List<CascadingGroupEntity> matchingGroups = cascadeRules.findMatchingGroups(
                        TemplateEntity.getBaseRowDefWithRowID(template, lastItem.key), lastItem.value);
                if (!matchingGroups.isEmpty()) {
                    // Only the first matching cascade group decides, the same one collectJumpChain
                    // followed.
                    CascadingGroupEntity terminalGroup = matchingGroups.get(0);
                    if (terminalGroup.terminateJumping)
                        terminated = true;
                }
            }
        }

        return terminated;
    }

    /**
     * Returns the Ids of the rows that comprise this cascading group.
     */
    public static List<String> getJumpChainRowIds(String firstRowId, List<ItemEntity> items, TemplateEntity template) {
        // Always returns a list, which is empty when firstRowId or items is null.
        ArrayList<String> sublist = new ArrayList<>();

        if (firstRowId != null && items != null)
            collectJumpChain(firstRowId, items, sublist, template);

        return sublist;
    }

    /**
     * Adds the row ID even when no item exists for it, then recurses into the jumpFloId of the
     * first cascade group that the item's value matches. The walk stops on a missing item, a null
     * value, no match, or a group marked terminateJumping, and the row where it stops is still
     * included in the chain.
     */
    private static void collectJumpChain(String firstRowId, List<ItemEntity> items, ArrayList<String> sublist, TemplateEntity template) {
        ItemEntity currentItem = ItemEntity.itemWithRowID(items, firstRowId);
        sublist.add(firstRowId);
        if (currentItem != null &&
                currentItem.value != null) {
            List<CascadingGroupEntity> matchingGroups = cascadeRules.findMatchingGroups(
                    TemplateEntity.getBaseRowDefWithRowID(template, currentItem.key), currentItem.value);
            if (!matchingGroups.isEmpty()) {
                // Follow the first matching group
                CascadingGroupEntity currentGroup = matchingGroups.get(0);
                if (!currentGroup.terminateJumping) {
                    collectJumpChain(currentGroup.jumpFloId, items, sublist, template);
                }
            }
        }
    }

    @Override
    public void onMiniFsResult(LoadMiniFsWorkerFragment from, MiniFsEntity result) {
        // The column's date is the worker's instant, which is the date createColumn passed in.
        Date requestDate = from.getInstant();
        Patient patient = ((PatientContext) getActivity()).getPatient();
        Encounter encounter = ((PatientContext) getActivity()).getEncounter();
        ColumnEntity newColumn = getFsSession().addNewColumn(requestDate, encounter.getDAT(), patient.getID());

        // Fills the new column with the row data returned by the worker before the column is
        // handed to the host and drawn.
        getFsSession().addColumnToSession(newColumn, result.miniFlowsheet.rowData);

        getFragmentHost().setCurrentColumnKey(newColumn.columnKey);

        refreshContent();
    }
}
