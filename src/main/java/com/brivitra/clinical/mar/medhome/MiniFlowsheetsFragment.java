/*
 * Shows a small flowsheet for one medication administration, with a timeline panel of column times
 * kept in step with a ViewPager of column pages. onActivityCreated finds the Admin and builds the
 * pager adapter. onResume either rebuilds the timeline from the session's columns or calls
 * loadFlowsheets, whose callback turns the server timeline into session columns, picks the initial
 * column and hands the response to the host. Moving to a column with unsaved edits, or adding one,
 * goes through a confirm dialog and a date-time picker whose results return to onActivityResult.
 * pendingRow and pendingColumn carry a deferred navigation across that dialog, and row edits and
 * column storage are passed on to the host.
 */
package com.brivitra.clinical.mar.medhome;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.controls.timeline.TimelinePanelView;
import com.brivitra.clinical.controls.timeline.TimelineListener;
import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.clinical.flowsheets.ColumnFragment;
import com.brivitra.clinical.flowsheets.ColumnVisibilityListener;
import com.brivitra.clinical.flowsheets.FlowsheetDataHost;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundBitmap;
import com.brivitra.clinical.flowsheets.templateview.TimelineItem;
import com.brivitra.clinical.flowsheets.templateview.TimelinePagerAdapter;
import com.brivitra.clinical.mar.MarBarcodeFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.FSImageDataLoader;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.services.LoadMiniFlowsheets;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DateTimePickerDialog;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.util.DateUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Besides its own host, the fragment serves as the ColumnFragmentHost for the column pages the
 * TimelinePagerAdapter creates under the child fragment manager, and it takes back presses.
 */
public class MiniFlowsheetsFragment extends BaseFragment<Object, MiniFlowsheetsFragment.MiniFlowsheetsHost>
        implements ColumnFragment.ColumnFragmentHost, BackPressHandler {

    /**
     * Request code that routes the column time picker's result to the REQUEST_DATE_TIME branch of
     * onActivityResult; it is only compared for equality.
     */
    private static final int REQUEST_DATE_TIME = -1543299634;

    /**
     * Request code for the unsaved-changes dialog; its OK or cancel result drives the pending
     * navigation logic in onActivityResult.
     */
    private static final int REQUEST_CONFIRM = -649713648;

    /**
     * Request code for the single-button error dialog; onActivityResult has no branch for it, so
     * its result goes to the superclass.
     */
    private static final int REQUEST_ERROR = 2019778723;

    //DATA
    private Admin admin;

    /**
     * Created in onActivityCreated, so addColumnItem, markColumnUnloaded and the timeline
     * listeners need it to exist before they run.
     */
    private TimelinePagerAdapter columnAdapter;

    //State
    private MenuItemWrapper menuActions;

    /**
     * Set only while a copy popup from showValueInView is open; copyToClipboard and onPause
     * dismiss it and set it back to null.
     */
    private PopupMenu popupMenu;

    /**
     * Holds the fromIndex of a blocked timeline move, while pendingColumn holds its toIndex; -1
     * means no move is waiting on the save prompt.
     */
    private int pendingRow = -1;

    /**
     * Timeline index of the dirty target column whose move was blocked in onSelectionChanging;
     * every branch that consumes it sets both pending fields back to -1.
     */
    private int pendingColumn = -1;

    /**
     * Selected timeline position saved in onPause; onResume restores it once in preference to the
     * admin's own column, then resets it to -1.
     */
    private int savedSelectedPosition = -1;

    //Views
    private MedHeaderView headerView;

    /**
     * Holds one TimelineItem per session column, sorted by date; its positions are the same
     * indices the pager and adapter use.
     */
    private TimelinePanelView timelinePanel;

    /**
     * Pages through the column fragments; its page index and the timeline's selected position are
     * kept equal by the listeners set in onCreateView.
     */
    private ViewPager viewPager;

    /**
     * Contract the host activity or fragment must meet: it owns the session and applies row
     * values, column updates and server responses for this fragment.
     */
    public interface MiniFlowsheetsHost extends IMarHost, FlowsheetDataHost {
        void setRowValue(int idx, String columnKey, boolean filedValue);
        void updateColumn(ColumnEntity columnEntity);
        ColumnEntity applyMiniFlowsheetResponse(LoadMiniFlowsheets.Response response, Admin admin, String selectedColumn, boolean loadCurrentTime);
        void commitChanges();
    }

    /**
     * Appends the item and re-sorts the list so the timeline stays in date order, then refreshes
     * the panel and the adapter so the page count matches. The item is returned so callers can
     * look up its index after the sort.
     */
    private TimelineItem addColumnItem(ColumnEntity columnEntity) {
        TimelineItem timelineItem = new TimelineItem(columnEntity.date, columnEntity.columnKey, getHaikuApplication().getDateFormatter());
        timelinePanel.getItems().add(timelineItem);
        Collections.sort(timelinePanel.getItems());
        timelinePanel.refresh();
        columnAdapter.notifyDataSetChanged();
        return timelineItem;
    }

    /**
     * Builds the arguments onActivityCreated reads back under the same keys; adminTime must really
     * be a Date, because it is cast to one there.
     */
    public static Bundle createArguments(String orderId, Serializable adminTime) {
        Bundle extras = new Bundle();
        extras.putString("com.brivitra.clinical.mar.medhome.MiniFlowsheetsFragment.orderId", orderId);
        extras.putSerializable("com.brivitra.clinical.mar.medhome.MiniFlowsheetsFragment.adminTime", adminTime);

        return extras;
    }

    /**
     * Registers a new column for the given time in the session before wrapping it, so the item and
     * the session column share one column key.
     */
    private TimelineItem createColumnItem(Date date) {
        ColumnEntity columnEntity = Column.newColumnEntity(date, getFragmentHost().getSession().getEncounter().getDAT());
        getFragmentHost().getFsSession().addColumn(columnEntity);

        TimelineItem timelineItem = new TimelineItem(date, columnEntity.columnKey, getHaikuApplication().getDateFormatter());

        return timelineItem;
    }

    /**
     * Also closes any open message dialog, so that after onPause neither the picker nor an error
     * dialog stays shown.
     */
    private void dismissDateTimeDialog() {
        dismissErrorDialog();
        DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag(DatePickerDialog2.TAG);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void dismissErrorDialog() {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(MessageDialog.class.getName());
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // resolves the initial column time; the error is set when the administered time is out of range
    private Pair<Date, Error> resolveInitialTime() {
        // Takes the first usable source: the admin's own flowsheet column date, then the time of
        // the last filed value, then the administered time. Example with now at 10:00:
        // administered at 11:00 today is rejected only when future column creation is disabled;
        // administered at 11:00 tomorrow is always rejected; a rejected time becomes now truncated
        // to the minute, with the error.
        if (admin.getFsColumnEntity() != null && admin.getFsColumnEntity().date != null) {
            return new Pair<Date, Error>(admin.getFsColumnEntity().date, null);
        } else if (admin.getFiledFloValues() != null && !admin.getFiledFloValues().isEmpty()) {
            return new Pair<Date, Error>(admin.getFiledFloValues().get(admin.getFiledFloValues().size() - 1).getTime(), null);
        } else {
            Date now = new Date();
            Date nowPlusOneDay = DateUtils2.addField(now, Calendar.DATE, 1);

            boolean isAdministeredInTheFuture = admin.getInstantAdministered().after(now);
            boolean isAdministeredMoreThanADayAfter = admin.getInstantAdministered().after(nowPlusOneDay);

            // The editing flag is simply the disableFutureColumnCreation setting, so "future"
            // times are blocked whenever that setting is on.
            boolean isEditing = getFragmentHost().getSession().getFlowsheetSettings().getDisableFutureColumnCreation();
            if ((isAdministeredInTheFuture && isEditing) || isAdministeredMoreThanADayAfter) {
                String errorString = getString(MarStrings.invalidColumnTimeMessage, getHaikuApplication().getDateFormatter().formatDateTime(now));
                return new Pair<Date, Error>(DateUtils2.truncateToMinute(now), new Error(errorString));
            } else {
                return new Pair<Date, Error>(admin.getInstantAdministered(), null);
            }
        }
    }

    /**
     * Column key of the selected timeline item, or null when nothing is selected; also used as the
     * row note and as the key for session lookups.
     */
    private String getSelectedItemValue() {
        TimelineItem item = (TimelineItem)timelinePanel.getSelectedItem();
        if (item != null) {
            return item.getColumnKey();
        }
        return null;
    }

    /**
     * Puts the value on the clipboard as plain text, then closes and drops the popup; returning
     * true marks the menu click as handled.
     */
    private boolean copyToClipboard(String value, MenuItem menuItem) {
        ClipboardManager cm = (ClipboardManager)getHaikuActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("row value", value);
        cm.setPrimaryClip(clip);

        popupMenu.dismiss();
        popupMenu = null;
        return true;
    }

    private void loadFlowsheets() {
        // The initial time and error are resolved once before the request, so the request and the
        // callback below work from the same values.
        final Pair<Date, Error>pair = resolveInitialTime();
        final Date initialTime = pair.first;
        final Error initialError = pair.second;
        final Date initialTimeTruncated = DateUtils2.truncateToMinute(initialTime);

        // didFinish works through its fragment argument rather than the enclosing instance,
        // reading the admin, session and views from it.
        ServiceCallback callback = new ServiceCallback<LoadMiniFlowsheets.Request, LoadMiniFlowsheets.Response, MiniFlowsheetsFragment>() {
            @Override
            public void didFinish(MiniFlowsheetsFragment fragment, Command<LoadMiniFlowsheets.Request, LoadMiniFlowsheets.Response> command) {
                if (command.hasError()) {
                    fragment.showError(command.getError());
                }
                else {
                    // now is truncated to the minute here, so timeline dates are compared at
                    // minute precision against the same cut-offs that resolveInitialTime uses.
                    Date now = DateUtils2.truncateToMinute(new Date());
                    Date nowPlusOneDay = DateUtils2.addField(now, Calendar.DATE, 1);
                    boolean isEditing = command.getResponse().getSettings().getDisableFutureColumnCreation();
                    TimelineItem initialTimeColumnItem = null;
                    List<TimelineItem> timelineItems = new ArrayList<TimelineItem>();
                    // Only in admin mode, and with a timeline in the response, do the server's
                    // dates become columns; otherwise a single column is created at the initial
                    // time.
                    if(fragment.getAdmin().isInAdminMode() && command.getResponse().getMiniFlowsheet().getTimeLine() != null) {
                        for (Date date : command.getResponse().getMiniFlowsheet().getTimeLine()) {

                            // Example with now at 10:00: when editing, a 10:05 date is skipped;
                            // when not editing, only dates later than 10:00 the next day are
                            // skipped.
                            if ((isEditing && date.after(now)) || date.after(nowPlusOneDay)) { // Filter out timeline items that are more than a day after now and ones that are in the future and the user is editing
                                continue;
                            }
                            ColumnEntity val = Column.newColumnEntity(date, fragment.getFragmentHost().getSession().getEncounter().getDAT());
                            fragment.getFsSession().addColumn(val);
                            TimelineItem item = new TimelineItem(val.date, val.columnKey, fragment.getHaikuApplication().getDateFormatter());
                            timelineItems.add(item);
                            // Date.equals needs the exact instant, so the initial time cut to the
                            // minute is what is compared with a server date.
                            if (item.getDate().equals(initialTimeTruncated)) {
                                initialTimeColumnItem = item;
                            }
                        }

                        //no column matches the initial time, fall back to the admin's column or a new one
                        if (initialTimeColumnItem == null) {
                            ColumnEntity val = fragment.getAdmin().getFsColumnEntity();
                            if (val != null) {
                                // The admin's existing column is marked not loaded before it is
                                // added back to the session, so its page treats its data as not
                                // yet loaded.
                                val.isLoaded = false;
                                fragment.getFsSession().addColumn(val);
                                initialTimeColumnItem = new TimelineItem(val.date, val.columnKey, fragment.getHaikuApplication().getDateFormatter());
                            }
                            else {
                                initialTimeColumnItem = fragment.createColumnItem(initialTime);
                            }
                        }
                    }
                    else {
                        initialTimeColumnItem = fragment.createColumnItem(initialTime);
                    }

                    // This check skips the item when the loop already added it, which avoids a
                    // second entry for the same column.
                    if (!timelineItems.contains(initialTimeColumnItem)) {
                        timelineItems.add(initialTimeColumnItem);
                    }

                    if (initialError != null) {
                        fragment.showErrorMessage(initialError.getMessage());
                    }

                    // Example with now at 10:00 and editing on: an initial time of 10:30 sets
                    // loadCurrentTime to false; with editing off, 10:30 keeps it true and only a
                    // time after 10:00 tomorrow turns it off.
                    boolean loadCurrentTime = true;
                    if ((isEditing && initialTime.after(now)) || initialTime.after(nowPlusOneDay)) { // the initial time is more than a day after now, or in the future while the user is editing
                        loadCurrentTime = false;
                    }

                    // The host applies the response for the chosen column key and returns a column
                    // that needs a further update, or null when there is none.
                    ColumnEntity whatChanged = fragment.getFragmentHost().applyMiniFlowsheetResponse(command.getResponse(), fragment.getAdmin(), initialTimeColumnItem.getColumnKey(), loadCurrentTime);

                    // The list is sorted before it goes to the panel, so indexOf below returns the
                    // item's position in date order.
                    Collections.sort(timelineItems);
                    fragment.getTimelinePanel().setItems(new ArrayList<TimelineEntry>(timelineItems), fragment.getHaikuApplication().getDateFormatter());
                    fragment.getTimelinePanel().setSelectedPosition(fragment.getTimelinePanel().getItems().indexOf(initialTimeColumnItem));

                    if (whatChanged != null) {
                        fragment.getFragmentHost().updateColumn(whatChanged);
                    }

                    // After the data arrives, every visible column page is refreshed and the
                    // adapter is told to rebuild before the content replaces the progress state.
                    fragment.refreshChildFragments();
                    fragment.getColumnAdapter().notifyDataSetChanged();
                    fragment.showContent();
                }
            }
        };
        // Both times sent in the request are truncated to the minute; the response is delivered to
        // the callback with this fragment.
        Date administeredTime = DateUtils2.truncateToMinute(admin.getInstantAdministered());
        LoadMiniFlowsheets.loadMiniFlowsheets(getEpicConnection(),
                ((PatientContext)getHostContext()).getPatient().getID(),
                ((PatientContext)getHostContext()).getEncounter().getDAT(), admin.getMedication().getMiniFSRowIDs(),
                initialTimeTruncated,
                administeredTime, true,
                admin.getMedication().getFloExpirationTime(),
                false,
                this, callback);
    }

    /**
     * Tells every child fragment that implements ColumnVisibilityListener that its column is
     * visible; other children are skipped.
     */
    private void refreshChildFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ColumnVisibilityListener) {
                ((ColumnVisibilityListener)fragment).onLoadStateChanged(false);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose; OK commits changes in the
     * REQUEST_CONFIRM branch of onActivityResult.
     */
    private void promptSaveChanges() {
        showMessageDialog(getString(MarStrings.unsavedChangesTitle), getString(MarStrings.unsavedChangesMessage), getString(MarStrings.unsavedChangesConfirm), getString(MarStrings.unsavedChangesCancel), REQUEST_CONFIRM, false);
    }

    private void showTimePicker() {
        // A picker already shown under DatePickerDialog2.TAG is left open, so repeated add
        // requests never stack two pickers.
        DateTimePickerDialog dateTimePickerDialog = (DateTimePickerDialog)getFragmentManager().findFragmentByTag(DatePickerDialog2.TAG);
        if (dateTimePickerDialog == null) {
            FlowsheetsSettingsEntity settings = getFsSession().getFsSettings();
            Date defaultMaxTime = new Date();

            // The upper bound starts at now, or at now plus one day when future column creation is
            // allowed. It is then lowered to endTimeLine and to the admin time when those are
            // earlier. Example: now 10:00 with future allowed gives 10:00 tomorrow, and an admin
            // time of 09:30 today lowers it to 09:30.
            Date maxTimePlusOneDay = DateUtils2.addField(defaultMaxTime, Calendar.DATE, 1);
            Date maxTime = defaultMaxTime;
            if (!settings.disableFutureColumnCreation) {
                maxTime = maxTimePlusOneDay;
            }

            if (settings.endTimeLine != null && !maxTime.before(settings.endTimeLine)) {
                maxTime = settings.endTimeLine;
            }

            if (this.getAdminTime() != null && !maxTime.before(this.getAdminTime())) {
                maxTime = this.getAdminTime();
            }

            // The lower bound is the earliest valid column time, raised to the admin time minus
            // the medication's expiration minutes when that is later. Example: admin time 09:30
            // with an expiration of 60 gives 08:30.
            Date minTime = getFsSession().getEarliestValidColumnTime(getFragmentHost().getSession().getPatient());
            if (admin.getMedication().getFloExpirationTime() > 0) {
                Calendar expirationTime = Calendar.getInstance();
                expirationTime.setTime(getAdminTime());
                // The expiration is cast to int minutes and negated, so the calendar moves back
                // from the admin time.
                expirationTime.add(Calendar.MINUTE, (int)(admin.getMedication().getFloExpirationTime() * -1));
                Date expirationDate = expirationTime.getTime();
                if (minTime == null || expirationDate.after(minTime)) {
                    minTime = expirationDate;
                }
            }

            Calendar initialTimeCal = Calendar.getInstance();

            // Lowering minTime to maxTime keeps the range non-empty when the expiration window or
            // the earliest column time falls after the upper bound.
            if (minTime != null && minTime.after(maxTime)) {
                minTime = maxTime;
            }

            // The picker opens at the current time clamped into the range: later than max opens at
            // max, earlier than min opens at min.
            if (initialTimeCal.getTime().after(maxTime)) {
                initialTimeCal.setTime(maxTime);
            } else if (minTime != null && initialTimeCal.getTime().before(minTime)) {
                initialTimeCal.setTime(minTime);
            }

            DatePickerDialog2 pickerDialog = DatePickerDialog2.newInstance(
                    getString(MarStrings.columnTimePickerTitle),
                    true, initialTimeCal, minTime,

                    maxTime);

            // Setting the target fragment sends the chosen date back to onActivityResult with
            // REQUEST_DATE_TIME.
            pickerDialog.setTargetFragment(this, REQUEST_DATE_TIME);

            pickerDialog.show(getFragmentManager(), DatePickerDialog2.TAG);
        }
    }

    /**
     * Every message dialog is shown under its class name tag, which dismissErrorDialog looks up to
     * close whichever one is open.
     */
    private void showMessageDialog(String title, String message, String positiveButtonText, String negativeButtonText, int requestCode, boolean isCancellable) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle buildArgs = MessageDialog.buildArguments(title, message, positiveButtonText, negativeButtonText, isCancellable);
        messageDialog.setArguments(buildArgs);
        messageDialog.setCancelable(isCancellable);
        messageDialog.setTargetFragment(this, requestCode);
        messageDialog.show(getFragmentManager(), MessageDialog.class.getName());
    }

    /**
     * Shows the message with only an OK button and no title; the dialog cannot be cancelled.
     */
    private void showErrorMessage(String message) {
        showMessageDialog(null, message, getString(MarStrings.okButton), null, REQUEST_ERROR, false);
    }

    /**
     * Marks the column as not loaded and tells the adapter, so its page is rebuilt from the
     * session.
     */
    private void markColumnUnloaded(ColumnEntity columnEntity) {
        columnEntity.isLoaded = false;
        columnAdapter.notifyDataSetChanged();
    }

    private Admin getAdmin() {
        return admin;
    }

    @Override
    public Map<String, DataRequirement> getDataRequirements() {
        // The mini flowsheet asks no row of its own (its rows' requirements come with the admin's
        // documentation).
        return new java.util.HashMap<>();
    }

    /**
     * Data counts as ready once the session holds at least one column.
     */
    @Override
    public boolean isDataReady() {
        return !getFsSession().getColumns().isEmpty();
    }

    /**
     * With no admin resolved yet, the current time stands in, so showTimePicker's bounds still
     * have a value to compare against.
     */
    public Date getAdminTime() {
        if (admin != null)
            return admin.getInstantAdministered();
        else
            return new Date();
    }

    @Override
    public void addImageListener(String columnID,
                                 FSImageDataLoader.ImageListener listener) {
        // do nothing
    }

    @Override
    public void clearColumnState(String columnId) {

    }

    @Override
    public void releaseColumn(String columnId) {

    }

    @Override
    public void addThumbnailListener(String imageDCSId, FSImageDataLoader.ThumbnailListener listener) {

    }

    @Override
    public void setEditMode(boolean editMode) {
        // do nothing
    }

    @Override
    public void refreshHeaders() {

    }

    public boolean shouldShowRow(int templateRowIdx) {
        return false;
    }

    @Override
    public void storeColumnData(Date time, ColumnEntity column,
                                List<FlowsheetsEntity.RowDataEntity> newItems) {

        // When no column exists for the time, a new one is created in the session for the current
        // encounter and patient before the rows are attached.
        if (column == null) {
            column = getFsSession().addNewColumn(time, getFragmentHost().getSession().getEncounter().getDAT(), getFragmentHost().getSession().getPatient().getID());
        }

        getFsSession().addColumnToSession(column, newItems);

        // Columns are read-only unless the admin is in admin mode; the host is then told to
        // refresh the stored column.
        column.readOnly = !getAdmin().isInAdminMode();
        getFragmentHost().updateColumn(column);
    }

    @Override
    public void openItemEditor(int rowId, String columnId, boolean canAuditRow, boolean suppressFiledValue) {
        // the user has tapped the cell, if we're in admin mode we should just open this in edit mode
        if (getAdmin().isInAdminMode()) {
            // rowId indexes into the host's item keys to get the row id. interceptItemEdit
            // returning true means the edit was handled there; otherwise the host sets the row
            // value, with canAuditRow passed as its filedValue flag.
            ColumnEntity columnEntity = getFsSession().getColumn(columnId);
            String itemRowId = getItemKeys().get(rowId);
            // (Rows with an editor of their own are not told apart here: every row is set by the
            // host.)
            getFragmentHost().setRowValue(rowId, columnId, canAuditRow);
        }
    }

    @Override
    public List<String> getItemKeys() {
        return getFsSession().getRowIDs();
    }

    @Override
    public ArrayList<WoundBitmap> getWoundNotes(String columnId) {
        return null;
    }

    public TimelinePagerAdapter getColumnAdapter() {
        return columnAdapter;
    }

    @Override
    public FlowsheetsSession getFsSession() {
        return getFragmentHost().getFsSession();
    }

    @Override
    public boolean onBackPressed() {
        // The flowsheet page around it pends the edited column and closes (as the template's back does).
        getFragmentHost().isEditable();
        return true;
    }

    @Override
    public boolean hasPendingScroll() {
        return false;
    }

    public TimelinePanelView getTimelinePanel() {
        return timelinePanel;
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void setColumnDcsIds(String columnKey, ArrayList<String> dcsIds) {

    }

    @Override
    public void showValueInView(View anchorView, String value) {
        // Outside admin mode a tapped value shows nothing; in admin mode a one-item popup titled
        // with the value offers to copy it.
        if( getAdmin().isInAdminMode()){
            final String INDEX_ROW_TEXT = String.format(getString(MarStrings.copyRowValueFormat), value);
            popupMenu = new PopupMenu(getHaikuActivity(), anchorView);
            popupMenu.getMenuInflater().inflate(MarBarcodeFragment.copyValueMenu, popupMenu.getMenu());
            popupMenu.getMenu().getItem(0).setTitle(INDEX_ROW_TEXT);
            popupMenu.setOnMenuItemClickListener(menuItem -> copyToClipboard(value, menuItem));
            popupMenu.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so timelinePanel and viewPager already exist when the adapter
        // is attached.
        super.onActivityCreated(savedInstanceState);

        String orderId = getArguments().getString("com.brivitra.clinical.mar.medhome.MiniFlowsheetsFragment.orderId");
        Date adminTime = (Date)getArguments().getSerializable("com.brivitra.clinical.mar.medhome.MiniFlowsheetsFragment.adminTime");

        //find the admin in the cart first, otherwise in the medication's admins
        if(getFragmentHost().getSession().getCart().getAdmins().containsKey(orderId)) {
            this.admin = getFragmentHost().getSession().getCart().getAdmins().get(orderId);
        }
        else {
            this.admin = getFragmentHost().getSession().getMeds().get(orderId).getAdmins().get(adminTime);
        }

        columnAdapter = new TimelinePagerAdapter(getChildFragmentManager(), timelinePanel, getFsSession());
        viewPager.setAdapter(columnAdapter);
        // Pending indices start cleared, so a leftover value cannot send a later dialog result
        // down the navigation path.
        pendingRow = -1;
        pendingColumn = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unsaved-changes result: OK commits, then either opens the picker for an add request or
        // finishes the blocked move; cancel returns the pager to the pending column.
        if (requestCode == REQUEST_CONFIRM) {
            if (resultCode == Activity.RESULT_OK) {
                getFragmentHost().commitChanges();

                // A pendingRow of -1 covers the prompt from onAddRequested, which sets no pending
                // indices, so after committing the time picker opens.
                if (pendingRow == -1) {
                    showTimePicker();
                }
                else {

                    // The column at the pending target index is marked not loaded, then the
                    // timeline is moved to the index stored in pendingRow.
                    TimelineItem item = (TimelineItem) getTimelinePanel().getItems().get(pendingColumn);
                    ColumnEntity columnEntity = getFsSession().getColumn(item.getColumnKey());
                    markColumnUnloaded(columnEntity);

                    // we have a pending row selection, auto flip to that
                    getTimelinePanel().setSelectedPosition(pendingRow);

                    //reset both the pending row and the pending column, we have navigated there.
                    pendingRow = -1;
                    pendingColumn = -1;
                }
            }
            else if (pendingColumn != -1) {
                // On cancel the pager is moved to the pending column; onSelectionChanging then
                // sees toIndex equal to pendingColumn and lets that move through, clearing both
                // fields.
                viewPager.setCurrentItem(pendingColumn, true);
                pendingColumn = -1;
                pendingRow = -1;
            }
        }
        else if (requestCode == REQUEST_DATE_TIME) {
            if (resultCode == Activity.RESULT_OK) {
                TimelineItem item = (TimelineItem) getTimelinePanel().getSelectedItem();

                if (item != null) {
                    // a dirty selected column is marked unloaded so it reloads
                    ColumnEntity columnEntity = getFsSession().getColumn(item.getColumnKey());
                    // Only a loaded and dirty column is reset; clean or unloaded columns are left
                    // as they are.
                    if (columnEntity != null && columnEntity.isLoaded && columnEntity.isDirty) {
                        markColumnUnloaded(columnEntity);
                    }
                }

                Bundle result = DateTimeResultParser.parse(getContext(), data);
                // The picked date is read from the parsed result bundle under the "DATETIMEKEY"
                // key.
                Date newColumnDate = (Date)result.getSerializable("DATETIMEKEY");

                // Picking a time that already has a column just selects it; otherwise a new
                // unloaded column is added to the session and the timeline and then selected.
                if (timelinePanel.hasItemOn(newColumnDate)) {
                    TimelineEntry foundItem = timelinePanel.findItem(newColumnDate);
                    if (foundItem != null) {
                        timelinePanel.setSelectedPosition(timelinePanel.getItems().indexOf(foundItem));
                    }
                } else {
                    ColumnEntity newItem = getFragmentHost().getFsSession().addNewColumn(newColumnDate, getFragmentHost().getSession().getEncounter().getDAT(), getFragmentHost().getSession().getPatient().getID());
                    newItem.isLoaded = false;
                    TimelineItem newTimeItem = addColumnItem(newItem);
                    timelinePanel.setSelectedPosition(timelinePanel.getItems().indexOf(newTimeItem));
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Save starts disabled until onPrepareOptionsMenu finds a loaded dirty column; zoom is
        // always hidden and disabled.
        inflater.inflate(MarBarcodeFragment.miniFlowsheetsMenu, menu);

        menuActions = MenuItemWrapper.wrap(menu.findItem(MarIds.actionSave));
        menuActions.setItemEnabled(false);

        MenuItemWrapper zoom = MenuItemWrapper.wrap(menu.findItem(MarIds.actionZoom));
        zoom.setItemEnabled(false);
        zoom.setItemVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MarLayouts.miniFlowsheetsFragment, container, false);
        setContentView(view);

        headerView = (MedHeaderView) view.findViewById(MarIds.medHeader);

        timelinePanel = (TimelinePanelView) view.findViewById(MarIds.timelinePanel);
        viewPager = (ViewPager) view.findViewById(MarIds.columnPager);
        // A page swipe selects the matching timeline position; the timeline listener below moves
        // the pager only when the two differ, so the two updates do not call each other in a loop.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                timelinePanel.setSelectedPosition(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // do nothing
            }
        });

        timelinePanel.addListener(new TimelineListener() {
            @Override
            public void onItemSelected(TimelineEntry item) {
                if (item != null) {
                    if (viewPager.getCurrentItem() != getTimelinePanel().getSelectedPosition()) {
                        viewPager.setCurrentItem(timelinePanel.getSelectedPosition(), true);
                    }
                    // A completed selection clears any pending move, passes the new column key to
                    // the host as the row note and pauses every page in the adapter.
                    pendingColumn = -1;
                    pendingRow = -1;
                    getFragmentHost().setCurrentColumnKey(getSelectedItemValue());
                    getColumnAdapter().pauseAll();
                }
            }

            @Override
            public boolean onSelectionChanging(int fromIndex, int toIndex) {
                //we are navigating away, see if we need to save changes and confirm
                if (pendingColumn == toIndex) {
                    pendingColumn = -1;
                    pendingRow = -1;
                    return true;
                }
                else {
                    if (toIndex != -1) {
                        TimelineItem item = (TimelineItem) getTimelinePanel().getItems().get(toIndex);

                        ColumnEntity columnEntity = getFsSession().getColumn(item.getColumnKey());
                        if (columnEntity != null) {
                            if (columnEntity.isLoaded && columnEntity.isDirty) {
                                pendingRow = fromIndex;
                                pendingColumn = toIndex;
                                promptSaveChanges();
                                return false;
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public void onAddRequested() {
                //only admins can add new items
                if (admin == null || !admin.isInAdminMode())
                    return;

                String columnKey = getSelectedItemValue();
                if (TextUtils.isEmpty(columnKey))
                    return;

                //the selected column must exist in the session
                if (!getFsSession().doesColumnExist(columnKey))
                    return;

                ColumnEntity columnEntity = getFsSession().getColumn(columnKey);
                if (columnEntity.isLoaded && columnEntity.isDirty) {
                    promptSaveChanges();
                }
                else {
                    showTimePicker();
                }
            }

            @Override
            public void onItemsReplaced() {
                // When the panel's items are replaced the adapter is told, so the pager's page
                // count follows the timeline.
                columnAdapter.notifyDataSetChanged();


            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        // Save files the selected column through the host (which pends it and reloads the mini
        // flowsheet); zoom is consumed without any action.
        if (itemID == MarIds.actionSave) {
            getFragmentHost().isColumnValid(getSelectedItemValue());
            return true;
        }
        else if (itemID == MarIds.actionZoom) {
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Undoes what onResume set up: side navigation on again, tooltip hidden, dialogs and popup
        // closed. The selected position is saved for onResume.
        super.onPause();
        ((IRoverContext)getHostContext()).setSideNavigationEnabled(true);
        ((IRoverContext)getHostContext()).hideTooltip();
        dismissDateTimeDialog();

        savedSelectedPosition = getTimelinePanel().getSelectedPosition();
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Refresh is always hidden and save is reset to disabled before it is checked again.
        MenuItemWrapper.wrap(menu.findItem(MarIds.actionRefresh)).setItemVisible(false);

        //clear menu.
        menuActions.setItemEnabled(false);

        if (getFragmentHost().getFsSession().getColumns() == null) {
            return;
        }
        if (timelinePanel != null && timelinePanel.getSelectedItem() != null) {
            ColumnEntity columnEntity = getFragmentHost().getFsSession().getColumn(getSelectedItemValue());

            // Save is enabled only when the selected column is loaded and dirty; with no selection
            // or no such column it stays disabled.
            if (columnEntity != null && columnEntity.isLoaded) {
                //if the column is dirty, we want the save option to be available
                menuActions.setItemEnabled(columnEntity.isDirty);
            }
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        showProgressBar();
        loadFlowsheets();
    }

    @Override
    public void onResume() {
        // While shown, the fragment turns off side navigation and shows a patient tooltip; onPause
        // reverses both.
        super.onResume();

        ((IRoverContext)getHostContext()).setSideNavigationEnabled(false);
        ((IRoverContext)getHostContext()).showTooltip(PatientTooltip.build(getContext(), ((PatientContext)getHostContext()).getPatient(), false, getHaikuApplication().getDateFormatter()));

        if (this.admin != null) {
            // The timeline's plus button is shown only in admin mode, matching the check in
            // onAddRequested.
            timelinePanel.setPlusButtonVisibility( admin.isInAdminMode() );

            headerView.bindMedication(admin.getMedication(), admin, getHaikuActivity());
            // An empty session needs a full server load; otherwise the timeline is rebuilt from
            // the columns already held, without a request.
            if (!getFsSession().hasColumns()) {
                //we need to rebuild flowsheets again.
                loadFlowsheets();
            }
            else {
                List<TimelineItem> timelineItems = new ArrayList<TimelineItem>();
                TimelineItem selectedItem = null;
                for (ColumnEntity column : getFsSession().getColumns()) {
                    TimelineItem item = new TimelineItem(column.date, column.columnKey, getHaikuApplication().getDateFormatter());
                    timelineItems.add(item);

                    // The admin's own column is remembered by matching the exact date, to select
                    // it when no saved position exists.
                    if (getAdmin().getFsColumnEntity() != null) {
                        if (item.getDate().equals(getAdmin().getFsColumnEntity().date)) {
                            selectedItem = item;
                        }
                    }
                }
                Collections.sort(timelineItems);
                getTimelinePanel().setItems(new ArrayList<TimelineEntry>(timelineItems), getHaikuApplication().getDateFormatter());

                // A position saved by onPause wins over the admin's column and is used only once.
                if (savedSelectedPosition != -1) {
                    getTimelinePanel().setSelectedPosition(savedSelectedPosition);
                    savedSelectedPosition = -1;
                }
                else if (selectedItem != null){
                    getTimelinePanel().setSelectedPosition(getTimelinePanel().getItems().indexOf(selectedItem));
                }

                //we need to redraw
                showContent();
            }
        }
    }

    /** The mini flowsheet shows no wound images, so there is none to remove. */
    @Override
    public boolean removeWoundImage(int index) {
        return false;
    }
}
