/*
 * Shows flowsheet columns as a swipeable pager of ColumnFragment pages tied to a
 * TimelinePanelView, and keeps the pager page, the timeline selection, the host's selected column
 * key and the header title in step. The FlowsheetsHost owns the session and column data; this
 * fragment forwards column callbacks to it, rebuilds the timeline when the load state changes or
 * on resume, and pushes the load state to every child page. A shared pendingDataEntry flag works
 * as a one-shot gate: onResume and several completion paths arm it, and each user-driven action
 * consumes it, so only one such action runs until the gate is armed again. Side flows hang off the
 * same fragment: a speech-name request that may show queued error dialogs before launching the
 * speech activity, wound thumbnail decoding tracked in pendingImageTasks, a date-picker path that
 * creates columns through a worker fragment, and wound note load and save through a resource
 * client whose delegate is set only between onResume and onPause.
 */
package com.brivitra.clinical.flowsheets.templateview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.controls.ViewPager.ViewPagerToggleableSwipe;
import com.brivitra.clinical.controls.timeline.TimelineListener;
import com.brivitra.clinical.controls.timeline.TimelinePanelView;
import com.brivitra.clinical.controls.timeline.entry.TimelineEntry;
import com.brivitra.clinical.flowsheets.ColumnFragment;
import com.brivitra.clinical.flowsheets.ColumnResourceIds;
import com.brivitra.clinical.flowsheets.ColumnVisibilityListener;
import com.brivitra.clinical.flowsheets.FlowsheetAttrIds;
import com.brivitra.clinical.flowsheets.FlowsheetNoteFragment;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetViewMode;
import com.brivitra.clinical.flowsheets.FlowsheetsHost;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.FlowsheetsTemplateHostFragment;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.LoadMiniFsWorkerFragment;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.dataentry.DataEntryFragment;
import com.brivitra.clinical.flowsheets.dataentry.SelectionListener;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundBitmap;
import com.brivitra.clinical.flowsheets.speech.GetSpeechNames;
import com.brivitra.clinical.flowsheets.speech.SpeechItem;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.flowsheets.FSImageDataLoader;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.clinical.model.flowsheets.WoundImage;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.mediacapture.CameraImageCache;
import com.brivitra.haiku.android.mediacapture.ImageDecodeTask;
import com.brivitra.haiku.android.mediacapture.PreviewImageActivity;
import com.brivitra.haiku.android.mediacapture.PreviewImageCache;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FsNoteEntity;
import com.brivitra.haiku.resources.flowsheets.FsNoteIdentifier;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;
import com.brivitra.haiku.resources.flowsheets.SaveFsNoteEntity;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.google.android.material.snackbar.Snackbar;

import app.core.environment.AppEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Displays multiple flowsheet columns as a horizontal scrolling pager.  The pager
 * synchronizes its active position with the timeline.
 */
public class FlowsheetsTemplateFragment extends BaseFragment<Object, FlowsheetsHost> implements ColumnFragment.ColumnFragmentHost, BackPressHandler, ColumnVisibilityListener, ImageDecodeTask.Listener<FlowsheetsTemplateFragment.WoundImageKey>, ResourceClientDelegate<FsNoteEntity>, FlowsheetNoteFragment.NoteSaveListener, LoadMiniFsWorkerFragment.MiniFsHost, SelectionListener {

    /**
     * Used both as an argument key and as a saved-state key; on recreation onCreate prefers the
     * saved value over the argument.
     */
    private static final String SPEECH_ENABLED_KEY = "com.brivitra.clinical.flowsheets.IS_SPEECH_ENABLED";
    /**
     * Argument-only key, read again on every onCreate and never written to the saved state.
     */
    private static final String HIDE_OPTIONS_MENU_KEY = "com.brivitra.clinical.flowsheets.HIDE_OPTIONS_MENU";
    /**
     * Written into this fragment's own arguments by loadWoundNote and removed by onNoteSaved once a
     * save succeeds, so its presence marks a note in progress and survives recreation with the
     * arguments.
     */
    private static final String FS_NOTE_IDENTIFIER_KEY = "com.brivitra.clinical.flowsheets.FS_NOTE_IDENTIFIER";
    /**
     * Shared by every MessageDialog that showInfoDialog shows, which lets onPause find and dismiss
     * whichever one is up.
     */
    private static final String STEF_DIALOG_TAG = "com.brivitra.clinical.flowsheets.STEF_DIALOG_TAG";

    // identifies a wound image decode task by column key and image index
    public static class WoundImageKey {
        /**
         * Column key, or whatever getCurrentColumnKey returned, for the row whose images are decoded; callers
         * pass the host's getCurrentColumnKey value here.
         */
        public String columnKey;

        public WoundImageKey(String columnKey, Integer imageIndex) {
            this.columnKey = columnKey;
            this.imageIndex = imageIndex;
        }

        /**
         * Position of the image within that row's wound image list; also used as the index into
         * the host's wound bitmap list.
         */
        public Integer imageIndex;

        /**
         * Value equality on both fields lets a newly built key find the task stored in
         * pendingImageTasks, as onActivityResult and loadWoundImages do; Objects.equals treats two
         * null fields as equal.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof WoundImageKey)) {
                return false;
            }
            WoundImageKey key = (WoundImageKey) other;
            return Objects.equals(columnKey, key.columnKey) && Objects.equals(imageIndex, key.imageIndex);
        }

        /**
         * Hashes the same two fields that equals compares, so HashMap lookups in pendingImageTasks
         * stay consistent with equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(columnKey, imageIndex);
        }
    }

    private ViewPagerToggleableSwipe pager;
    private TimelinePanelView timelinePanel;
    private TimelinePagerAdapter templateAdapter;
    /**
     * One-shot gate shared by many callbacks: each consumer checks it, clears it and acts, so a
     * second call before re-arming does nothing. It is armed in onResume, after the date picker
     * returns, in onWoundNoteFinished, in resetPendingDataEntry, and when onTimelineAddTapped
     * cannot proceed.
     */
    private boolean pendingDataEntry;
    /**
     * Comes from the arguments on first creation and from saved state afterwards; only feeds the
     * speechButtonShown computation in onCreateView.
     */
    private boolean speechEnabled;
    /**
     * Fixed in onCreateView; hideSpeechButton uses it to choose between pinning the bottom
     * container to the parent bottom and placing it above the separate speech container.
     */
    private boolean speechButtonShown;
    private boolean hideOptionsMenu;
    private TextView titleView;
    private ImageButton speechButton;
    private View speechButtonContainer;
    private ImageView speechIcon;
    private TextView speechLabel;
    private View bottomContainer;
    /**
     * Created in onCreate; entries are added by loadWoundThumbnail, removed by onThumbnailReady or
     * an image removal, and the whole map is cancelled and cleared by isColumnLoaded.
     */
    private Map<WoundImageKey, ImageDecodeTask<WoundImageKey>> pendingImageTasks;
    private FrameLayout tooltipFrame;

    /**
     * Built in onCreate when the arguments hold a note identifier, or replaced by loadWoundNote;
     * its delegate is this fragment only while resumed.
     */
    private ResourceClient<FsNoteEntity> fsNoteClient;
    /**
     * Set by loadWoundNote so that only the first non-null update after a reload is passed to the
     * host.
     */
    private boolean fsNoteRefreshPending;

    /**
     * Last successful speech-name response; showNextErrorMessage and launchSpeechActivity read its
     * error list and hard-stop flag.
     */
    private GetSpeechNames.Response speechNames;
    /**
     * Built by onSpeechNamesResponse and always set back to null by launchSpeechActivity, whether
     * or not the activity starts.
     */
    private Intent speechIntent;
    /**
     * Index of the next queued speech error message to show; reset to 0 when launchSpeechActivity
     * runs.
     */
    private int errorIndex = 0;

    /**
     * Speech results that arrived in onActivityResult while not resumed; onResume applies them and
     * clears both this and pendingRowIds.
     */
    private HashMap<String, SpeechItem> pendingSpeechItems;
    private ArrayList<String> pendingRowIds;
    /**
     * Kept so onPause can cancel it while it is still executing.
     */
    private Command<GetSpeechNames.Request, GetSpeechNames.Response> speechRequest;
    /**
     * A loadWoundNote request made while not resumed; onResume replays it and clears the field.
     */
    private FsNoteIdentifier pendingNoteIdentifier;

    /**
     * onCreate reads this bundle; when the speech key is absent it defaults to true, while the
     * options-menu key defaults to false.
     */
    public static Bundle newArguments(boolean isSpeechEnabled, boolean hideOptionsMenu) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SPEECH_ENABLED_KEY, isSpeechEnabled);
        bundle.putBoolean(HIDE_OPTIONS_MENU_KEY, hideOptionsMenu);

        return bundle;
    }

    /**
     * Passes the column key of the timeline's selected item to the host's isColumnValid; reached
     * from the file-column menu item.
     */
    private void refreshIfVisible() {
        final TimelineItem item = (TimelineItem) timelinePanel.getSelectedItem();

        getFragmentHost().isColumnValid(item.getColumnKey());
    }

    /**
     * Treats the timeline's selected position as the adapter index, so pager and timeline
     * positions must match one-to-one. Returns null until onCreateView has found the timeline
     * panel.
     */
    private ColumnFragment getCurrentPage() {
        if (timelinePanel != null) {
            return templateAdapter.getFragmentAt(timelinePanel.getSelectedPosition());
        }

        return null;
    }

    /**
     * Returns the first id in rowIds that starts with rowId followed by a hyphen, otherwise rowId
     * itself. For example rowId "100" with rowIds ["99-1", "100-2"] gives "100-2", and rowId "7"
     * with the same list gives "7".
     */
    private static String findFullRowId(final String rowId, final ArrayList<String> rowIds) {

        for (String id : rowIds) {
            if (id.startsWith(rowId + "-")) {
                return id;
            }
        }

        return rowId;
    }

    /**
     * Position is a timeline index; the cast holds because loadTimelineColumns and onMiniFsResult
     * only add TimelineItem entries.
     */
    private TimelineItem getTimelineItem(int position) {
        return (TimelineItem) timelinePanel.getItems().get(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The adapter needs both the timeline panel found in onCreateView and the host session, so
        // it is built here, after the view exists; setupPager, getCurrentPage and the page helpers
        // all rely on it.
        super.onActivityCreated(savedInstanceState);

        // Give the pager an adapter that provides a ColumnFragment for each column in the template
        templateAdapter = new TimelinePagerAdapter(getChildFragmentManager(), timelinePanel, getFragmentHost().getFsSession());
        pager.setAdapter(templateAdapter);
    }

    /**
     * While the session reports a wound note open or processing, swiping stops, the timeline is
     * locked and hidden, the bottom container is pinned to the parent bottom to fill the gap, and
     * the header tap target and speech icon are disabled. Otherwise each step is reversed, and
     * then the header icon is set up for assessments or the speech button is hidden in properties
     * mode.
     */
    private void updateWoundNoteLock() {
        if (getFsSession().isWoundNoteOpenOrProcessing()) {
            if (pager != null) {
                pager.setSwipeEnabled(false);
            }
            if (timelinePanel != null) {
                timelinePanel.setIsLocked(true);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
                // An anchor of 0 clears the ABOVE rule before the container is pinned to the
                // parent bottom, so the two rules never apply together.
                lp.addRule(RelativeLayout.ABOVE, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                timelinePanel.setVisibility(View.GONE);
            }

            if (tooltipFrame != null) {
                tooltipFrame.setClickable(false);
                speechIcon.setVisibility(View.GONE);
                speechLabel.setVisibility(View.GONE);
            }
        } else {
            if (pager != null) {
                pager.setSwipeEnabled(true);
            }
            if (timelinePanel != null) {
                timelinePanel.setIsLocked(false);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
                timelinePanel.setVisibility(View.VISIBLE);
                // ALIGN_PARENT_BOTTOM is cleared first so that anchoring above the timeline panel
                // takes effect again.
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                lp.addRule(RelativeLayout.ABOVE, ViewIds.timelinePanel);
            }
            if (tooltipFrame != null) {
                tooltipFrame.setClickable(true);
                speechIcon.setVisibility(View.VISIBLE);
                speechLabel.setVisibility(View.VISIBLE);
            }

            // Runs only on the unlocked path, so the header label and the properties-mode layout
            // are applied once the lock is lifted.
            if (supportsAssessments()) {
                showSpeechIcon();
            } else if (isPropertiesMode()) {
                hideSpeechButton();
            }
        }
    }

    @Override
    public void setColumnDcsIds(String columnKey, ArrayList<String> dcsIds) {
        ((FlowsheetsHost) getFragmentHost()).updateRowValues(columnKey, dcsIds);
    }

    /**
     * The session lives in the host; nothing is cached here, so every call sees the host's current
     * session.
     */
    @Override
    public FlowsheetsSession getFsSession() {
        return getFragmentHost().getFsSession();
    }

    /**
     * Stores data only for a column the session already knows and has not loaded yet; unknown
     * columns and loaded ones are ignored, so a repeated load does not overwrite data. The title
     * changes only when the column's date equals the date of the timeline's selected item, which
     * keeps the header matched to the visible page.
     */
    @Override
    public void storeColumnData(Date date, ColumnEntity columnEntity, List<FlowsheetsEntity.RowDataEntity> rowData) {
        ColumnEntity column = getFsSession().getColumn(columnEntity.columnKey);
        if (column != null && !column.isLoaded) {
            getFsSession().addColumnToSession(columnEntity, rowData);
            //if title isn't null, use the name returned from server
            if (timelinePanel != null && timelinePanel.getSelectedItem() != null
                    && date.equals(timelinePanel.getSelectedItem().getDate())
                    && titleView != null) {
                updateTitle(columnEntity);
            }

            getFragmentHost().setColumn(columnEntity);
        }
    }

    /**
     * Thumbnail and full-image loads are both routed through the host by row id; this fragment
     * keeps no loader of its own.
     */
    @Override
    public void addThumbnailListener(String rowId, FSImageDataLoader.ThumbnailListener listener) {
        getFragmentHost().loadThumbnail(rowId, listener);
    }

    @Override
    public void addImageListener(String rowId, FSImageDataLoader.ImageListener listener) {
        getFragmentHost().loadImage(rowId, listener);
    }

    /**
     * Session row ids in session order; onAddRequestedPlaceholder indexes into this list by
     * rowIndex.
     */
    @Override
    public List<String> getItemKeys() {
        return getFsSession().getRowIDs();
    }

    /**
     * Passes the column key to the host's showErrorMessage.
     */
    @Override
    public void clearColumnState(String columnKey) {
        getFragmentHost().showErrorMessage(columnKey);
    }

    /**
     * Null or empty lists are ignored; otherwise all adapter pages are resumed through clearPages
     * and a change snackbar for the rows is shown.
     */
    @Override
    public void onSelectionChanged(List<String> list) {
        if (list != null && !list.isEmpty()) {
            clearPages();
            showSnackbar(list);
        }
    }

    /**
     * True only when a host is attached, its hasErrors returns true and its session still holds the
     * loaded flowsheet (a finished save clears it); onMiniFsResult combines it with isResumed for
     * timelinePanel.addItem.
     */
    @Override
    public boolean isDataReady() {
        return getFragmentHost() != null && getFragmentHost().hasErrors() && getFragmentHost().getFsSession().getEntity() != null;
    }

    @Override
    public void onLoadStateChanged(boolean isLoaded) {
        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(getFsSession().allowNavigation());

        // Side navigation is re-evaluated on both transitions before the branch runs.
        if (isLoaded) {
            //load timelineColumns
            reloadTimeline();
        } else {
            // On unload, progress is shown, every child page is told it is unloaded, and the
            // timeline and adapter are emptied so no page keeps showing old columns.
            showProgressBar();
            propagateSelectionChange(false);

            // Clear the timeline and columns
            timelinePanel.clearItems();

            // The adapter exists only after onActivityCreated, so this covers load-state changes
            // that arrive earlier.
            if (templateAdapter != null) {
                templateAdapter.notifyDataSetChanged();
            }

            timelinePanel.refresh();
        }
    }

    private boolean isPropertiesMode() {
        return getFsSession().isLdaProperties();
    }

    /**
     * Order matters: images start loading, timeline items are built and a position chosen before
     * setupPager reads that position and before the title is read from the selected item; child
     * pages are told last, so they see the final selection.
     */
    private void reloadTimeline() {
        loadWoundImages();
        loadTimelineColumns();
        setupPager();
        updateWoundNoteLock();
        TimelineItem selectedItem = (TimelineItem) timelinePanel.getSelectedItem();
        updateTitle(selectedItem != null ? getFsSession().getColumn(selectedItem.getColumnKey()) : null);
        propagateSelectionChange(true);
    }

    /**
     * Columns without a key are skipped. Items are sorted by TimelineItem's natural order before
     * reaching the panel, so timeline positions follow that order rather than session order.
     */
    private void loadTimelineColumns() {
        ArrayList<TimelineEntry> items = new ArrayList<>();
        for (ColumnEntity column : getFsSession().getColumns()) {
            String columnKey = column.columnKey;
            if (columnKey != null) {
                items.add(new TimelineItem(column.date, columnKey, getHaikuApplication().getLocaleSettings()));
            }
        }
        Collections.sort(items);
        timelinePanel.setItems(items, getHaikuApplication().getLocaleSettings());

        // select the host's current column, or the latest one if there is none
        String selectedColumnKey = getFragmentHost().getCurrentColumnKey();
        if (selectedColumnKey != null) {
            for (int i = 0; i < items.size(); i++) {
                if (((TimelineItem) items.get(i)).getColumnKey().equals(selectedColumnKey)) {
                    selectTimelinePosition(i);
                    return;
                }
            }
            // When the host names a column missing from the timeline, the latest-item fallback
            // below applies as well.
        }

        // For example, with three items and no host key, position 2, the last item after sorting,
        // is selected.
        if (!items.isEmpty()) {
            selectTimelinePosition(items.size() - 1);
        } else {
            AppEnvironment.logError("Flowsheets Error", "Nothing available to select from timeline");
        }
    }

    /**
     * Pager swipes drive the timeline here, while the timeline listener from onCreateView drives
     * the pager, so each follows the other. The setter replaces any earlier listener, so repeated
     * reloads do not stack listeners.
     */
    private void setupPager() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTimelinePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Moving to the timeline's position before notifying the adapter keeps the first page
        // shown aligned with the selected item.
        pager.setCurrentItem(timelinePanel.getSelectedPosition());
        templateAdapter.notifyDataSetChanged();
    }

    /**
     * Starts from the encounter display name in the flowsheet settings. An LDA identifier
     * overrides everything with its abbreviation; otherwise an unloaded column blanks the title,
     * and a loaded column with a non-empty name uses that name. A null column, or a loaded one
     * with an empty name, keeps the display name. The same text is set as the header tooltip.
     */
    private void updateTitle(ColumnEntity column) {
        String title = getFsSession().getFsSettings().encDisplayName;
        if (getFsSession().getSelectedIdentifier().isLDA()) {
            title = getFsSession().getSelectedIdentifier().getAbbreviation();
        } else if (column != null) {
            if (!column.isLoaded) {
                title = "";
            } else if (!TextUtils.isEmpty(column.name)) {
                title = column.name;
            }
        }
        titleView.setText(title);
        RoverToolTipViewGroup.setToolTip(tooltipFrame, title);
    }

    /**
     * Position must be a valid index into the timeline's items. The host's selected column key is
     * updated before the panel position and the title, so later host reads already see the new
     * column.
     */
    private void selectTimelinePosition(int position) {
        String columnKey = getTimelineItem(position).getColumnKey();
        getFragmentHost().setCurrentColumnKey(columnKey);
        timelinePanel.setSelectedPosition(position);
        updateTitle(getFragmentHost().getFsSession().getColumn(columnKey));
    }

    /**
     * Child fragments that do not implement ColumnVisibilityListener, such as dialogs in the child
     * manager, are skipped.
     */
    private void propagateSelectionChange(boolean isLoaded) {
        // Propagate the load state onward to all ColumnFragments, even if not paged into view
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof ColumnVisibilityListener) {
                ((ColumnVisibilityListener) f).onLoadStateChanged(isLoaded);
            }
        }
    }

    /**
     * Passes the key to the host's removeRow.
     */
    @Override
    public void releaseColumn(String rowId) {
        getFragmentHost().removeRow(rowId);
    }

    /**
     * Consumes the gate, so the host's view refresh runs once per arming; later calls do nothing
     * until the gate is armed again.
     */
    @Override
    public void refreshHeaders() {
        if (pendingDataEntry) {
            pendingDataEntry = false;
            getFragmentHost().refreshView();
        }
    }

    /**
     * Returns true only on the call that consumes the gate; the host's own hasPendingScroll result
     * is not used.
     */
    @Override
    public boolean hasPendingScroll() {
        if (pendingDataEntry) {
            pendingDataEntry = false;
            getFragmentHost().dismissDialog();
            return true;
        }

        return false;
    }


    /**
     * Always null; no data requirements are declared here.
     */
    @Override
    public HashMap<String, DataRequirement> getDataRequirements() {
        return null;
    }

    @Override
    public void showValueInView(View view, String s) {

    }

    /**
     * Passes the flag to the host's setSaveEnabled only when it consumes the gate.
     */
    @Override
    public void setLoadingState(boolean setLoading) {
        if (pendingDataEntry) {
            pendingDataEntry = false;
            getFragmentHost().setSaveEnabled(setLoading);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the speech flag is saved; hideOptionsMenu and the note identifier survive through
        // the arguments bundle instead.
        outState.putBoolean(SPEECH_ENABLED_KEY, speechEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        // First creation takes the speech flag from the arguments, defaulting to true; after
        // recreation the saved value wins.
        if (savedInstanceState == null) {
            speechEnabled = args.getBoolean(SPEECH_ENABLED_KEY, true);
        } else {
            speechEnabled = savedInstanceState.getBoolean(SPEECH_ENABLED_KEY);
        }

        hideOptionsMenu = args.getBoolean(HIDE_OPTIONS_MENU_KEY);
        // A flowsheet opened without its menu (a schedule task's: the host's ismenuenabled argument) offers none.
        setHasOptionsMenu(!getFsSession().isMenuNeverEnabled());
        pendingImageTasks = new HashMap<>();
        // If an earlier loadWoundNote stored an identifier in the arguments, the note client is
        // fetched again for it so onResume can attach the delegate.
        if (getArguments() != null && getArguments().containsKey(FS_NOTE_IDENTIFIER_KEY)) {
            FsNoteIdentifier identifier = (FsNoteIdentifier) getArguments().getSerializable(FS_NOTE_IDENTIFIER_KEY);
            fsNoteClient = getHaikuApplication().getClientFor(identifier);
        }
    }

    /**
     * Finds the views and wires the timeline listener; the pager adapter is attached later, in
     * onActivityCreated. The inflated layout is handed to setContentView, and the view returned
     * comes from the base class's onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.templateLayout, container, false);
        setContentView(v);
        timelinePanel = v.findViewById(ViewIds.timelinePanel);
        tooltipFrame = v.findViewById(ViewIds.tooltipFrame);
        titleView = v.findViewById(ViewIds.titleView);
        titleView.setText("");
        speechIcon = v.findViewById(ViewIds.speechIcon);
        speechLabel = v.findViewById(ViewIds.speechLabel);
        speechButtonContainer = v.findViewById(ViewIds.speechButtonContainer);
        pager = v.findViewById(ViewIds.pager);
        bottomContainer = v.findViewById(ViewIds.bottomContainer);

        CoordinatorLayout coordinatorLayout = v.findViewById(ViewIds.coordinatorLayout);
        speechButton = timelinePanel.getSpeechButton();
        // The speech button appears only when speech is enabled, speech input is available, and
        // isNoteEditable returns false.
        speechButtonShown = speechEnabled && FlowsheetUtils.isSpeechInputAvailable(getEpicSettings(), getHaikuApplication().getLanguageManager(), getHaikuApplication().getLocaleSettings()) && !isNoteEditable();
        if (speechButtonShown) {
            showSpeechButton(speechButton);
        }

        // Timeline taps move the pager with smooth scrolling and hint the now-current page;
        // onSelectionChanging never blocks a change.
        timelinePanel.addListener(new TimelineListener() {
            @Override
            public void onItemSelected(TimelineEntry entry) {
                pager.setCurrentItem(timelinePanel.getSelectedPosition(), true);
                if (getCurrentPage() != null) {
                    getCurrentPage().refreshIfVisible();
                }
            }

            @Override
            public boolean onSelectionChanging(int i, int i1) {
                return true;
            }

            // The plus button uses the same gate as the other actions; onTimelineAddTapped or the
            // date picker result arms it again.
            @Override
            public void onAddRequested() {
                if (pendingDataEntry) {
                    pendingDataEntry = false;
                    onTimelineAddTapped();
                }
            }

            // When the panel replaces its items, the pager's adapter is notified so the page count
            // follows the timeline.
            @Override
            public void onItemsReplaced() {
                if (pager.getAdapter() != null) {
                    pager.getAdapter().notifyDataSetChanged();
                }
            }
        });

        // The plus button is hidden whenever isNoteEditable returns true.
        timelinePanel.setPlusButtonVisibility(!isNoteEditable());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns FlowsheetUtils.isReadOnlyContext for the current encounter, settings and session; a
     * true result hides the plus button, keeps the speech button hidden, skips the date picker and
     * picks the read-only header label.
     */
    private boolean isNoteEditable() {
        return FlowsheetUtils.isReadOnlyContext(((PatientContext) requireActivity()).getEncounter(), getEpicSettings(), getFsSession());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Both items start disabled; onPrepareOptionsMenu enables them each time the menu is
        // prepared. The file-column item is also hidden in properties mode or for special
        // templates.
        if (!hideOptionsMenu) {
            inflater.inflate(ColumnResourceIds.cellId, menu);

            menu.findItem(ViewIds.clearSelectionItem).setEnabled(false);
            menu.findItem(ViewIds.fileColumnItem).setEnabled(false);
            if (isPropertiesMode() || FlowsheetUtils.isSpecialTemplate(getFsSession().getTemplate())) {
                menu.findItem(ViewIds.fileColumnItem).setVisible(false);
            }
        }
    }

    /**
     * Clear selection goes straight to the host; the file-column item goes through
     * refreshIfVisible with the selected timeline column.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == ViewIds.clearSelectionItem) {
            getFragmentHost().clearSelection();
            return true;
        } else if (item.getItemId() == ViewIds.fileColumnItem) {
            refreshIfVisible();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //method controls menu appearance
        if (!hideOptionsMenu) {
            MenuItem clearSelectionItem = menu.findItem(ViewIds.clearSelectionItem);
            MenuItem fileColumnItem = menu.findItem(ViewIds.fileColumnItem);

            if (getFragmentHost().hasErrors() && getFragmentHost().getViewMode() == FlowsheetViewMode.RowList) {
                clearSelectionItem.setEnabled(true);

                if (getFsSession().getFsSettings().forcePend) {
                    fileColumnItem.setEnabled(false);
                } else {
                    fileColumnItem.setEnabled(getFragmentHost().hasUnsavedChanges() && getFsSession().getFsSettings().enableFileColumnButton);
                }
            } else {
                clearSelectionItem.setEnabled(false);
                fileColumnItem.setEnabled(false);
            }
        }
    }

    /**
     * Registers with the host and arms the gate, then replays work put off while paused: speech
     * results from onActivityResult and a wound note load. When the data is ready (isDataReady) the
     * timeline is rebuilt; otherwise child pages are told they are unloaded.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((IRoverContext) getHostActivity()).setSideNavigationEnabled(getFsSession().allowNavigation());
        ((IRoverContext) getHostActivity()).showTooltip(PatientTooltip.build(getContext(), ((PatientContext) getHostActivity()).getPatient(), false, getHaikuApplication().getLocaleSettings()));

        if (tooltipFrame != null) {
            if (supportsAssessments()) {
                // The header tap handler is installed only when assessments are supported;
                // otherwise any earlier listener is left as it is.
                tooltipFrame.setOnClickListener(this::onHeaderClicked);
            }
        }

        pendingDataEntry = true;
        // Paired with onPause, which calls removeValue with the same class name and setListener
        // with this fragment.
        getFragmentHost().addRow(this, FlowsheetsTemplateFragment.class.getName());
        getFragmentHost().removeListener(this);

        if (pendingSpeechItems != null) {
            // Applied before the timeline reload below, so rebuilt pages see the speech values.
            applySpeechResults(pendingSpeechItems, pendingRowIds);
            pendingSpeechItems = null;
            pendingRowIds = null;
        }

        if (isDataReady()) {
            reloadTimeline();
        } else {
            propagateSelectionChange(false);
        }

        if (fsNoteClient != null) {
            // Attached here and detached in onPause, so note updates are delivered only to a
            // resumed fragment.
            fsNoteClient.setDelegate(this);
        }

        if (pendingNoteIdentifier != null) {
            // Replays the deferred request, then clears it so it is not repeated on the next
            // resume.
            loadWoundNote(pendingNoteIdentifier);
            pendingNoteIdentifier = null;
        }
    }

    /**
     * All three must hold: LDA assessments mode, a server version of at least 8.4, and a selected
     * identifier with a properties group.
     */
    private boolean supportsAssessments() {
        return getFsSession().isLdaAssessments()
                && getEpicSettings().getServerInfo().versionIsAtLeast("8.4")
                && getFsSession().getSelectedIdentifier().hasPropertiesGroup();
    }

    /**
     * Only installed by onResume when supportsAssessments is true; casts the host to
     * FlowsheetsTemplateHostFragment.
     */
    private void onHeaderClicked(View view) {
        ((FlowsheetsTemplateHostFragment) getFragmentHost()).saveAsFileTemplate();
    }

    /**
     * Undoes the onResume registration, cancels wound decodes and an executing speech request,
     * dismisses any info dialog, hides the tooltip and detaches the note delegate.
     */
    @Override
    public void onPause() {
        super.onPause();
        getFragmentHost().removeValue(FlowsheetsTemplateFragment.class.getName());
        getFragmentHost().setListener(this);
        isColumnLoaded();
        isLoadCommandPending();
        dismissStefDialog();
        ((IRoverContext) getHostActivity()).hideTooltip();
        if (fsNoteClient != null) {
            fsNoteClient.setDelegate(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContent();
    }

    /**
     * Cancels the speech-name command only while it is executing, and hides the busy indicator
     * that requestSpeechNames showed, which onSpeechNamesResponse would otherwise hide.
     */
    private void isLoadCommandPending() {
        if (speechRequest != null && speechRequest.isExecuting()) {
            speechRequest.cancel();
            BusyIndicator.hide(this);
        }
    }

    /**
     * Looks in the same fragment manager that showInfoDialog uses, under the shared tag.
     */
    private void dismissStefDialog() {
        DialogFragment dialogFrag = (DialogFragment) getFragmentManager().findFragmentByTag(STEF_DIALOG_TAG);

        if (dialogFrag != null) {
            dialogFrag.dismiss();
        }
    }

    /**
     * Cancels every pending decode task with interruption and empties the map, so loadWoundImages
     * will start new tasks for the same keys.
     */
    private void isColumnLoaded() {
        for (ImageDecodeTask<WoundImageKey> task : pendingImageTasks.values()) {
            task.cancel(true);
        }

        pendingImageTasks.clear();
    }

    /**
     * Calls the host's isEditable, discards its result, and always reports the back press as
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        getFragmentHost().isEditable();
        return true;
    }

    /**
     * Pauses every adapter page; does nothing before onActivityCreated has built the adapter.
     */
    public void refreshPages() {
        if (templateAdapter != null) {
            templateAdapter.pauseAll();
        }
    }

    /**
     * Resumes every adapter page; does nothing before the adapter exists.
     */
    public void clearPages() {
        if (templateAdapter != null) {
            templateAdapter.resumeAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes not listed here fall through with no action, including 22 and 1 used by
        // the info dialogs in onSpeechButtonClicked and onSpeechNamesResponse.
        switch (requestCode) {
            //date picker for a new column
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    selectColumnForDate((Date) data.getExtras().getSerializable("DATETIMEKEY"));
                }
                // Armed again whether or not a date was picked, because onAddRequested consumed
                // the gate before the picker opened.
                pendingDataEntry = true;
                break;
            //camera capture
            case 15: {
                // Only result code 3 with an image stashed in the shared CameraImageCache adds a
                // wound image to the host's current row; the stash is then cleared so the same
                // image is not added twice.
                if (resultCode == 3) {
                    CameraImageCache cache = getEpicSettings().sharedObject(CameraImageCache.class);

                    if (cache != null && cache.getStashedImage() != null) {
                        String rowId = getFragmentHost().getCurrentColumnKey();
                        String description = data.getStringExtra("RoverDescription");
                        String docTypeTitle = data.getStringExtra("DocTypeTitle");
                        String docTypeId = data.getStringExtra("DocTypeID");
                        getFsSession().getImageDataLoader().addWoundImage(new WoundImage(cache.getStashedImage(), docTypeTitle, docTypeId, description), rowId);
                        cache.setStashedImage(null);
                    }
                }
                break;
            }
            //speech activity
            case 23: {
                // The flag set in launchSpeechActivity is cleared on every return, whatever the
                // result.
                getFsSession().setIsSpeechSession(false);

                if (resultCode == Activity.RESULT_OK
                        && data != null && data.getExtras().containsKey("com.brivitra.clinical.flowsheets.speech.ITEMS")
                        && data.getExtras().containsKey("com.brivitra.clinical.flowsheets.speech.ROW_IDS")) {
                    HashMap<String, SpeechItem> speechItems = (HashMap<String, SpeechItem>) data.getSerializableExtra("com.brivitra.clinical.flowsheets.speech.ITEMS");
                    ArrayList<String> rowIds = (ArrayList<String>) data.getSerializableExtra("com.brivitra.clinical.flowsheets.speech.ROW_IDS");

                    // Applying results reaches the current page and host column, so when not
                    // resumed they are parked for onResume.
                    if (isResumed()) {
                        applySpeechResults(speechItems, rowIds);
                    } else {
                        pendingSpeechItems = speechItems;
                        pendingRowIds = rowIds;
                    }
                }
                // Runs on every return from the speech activity, including cancelled or empty
                // results.
                getFragmentHost().setRefreshing(false);
                break;
            }
            //speech error message dismissed
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    // Each confirmed error dialog shows the next queued message, or launches the
                    // speech activity once all have been shown.
                    showNextErrorMessage();
                }
                break;
            //image viewer close
            case 16: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras().containsKey("IndexToRemove")) {
                        //grab the column key from the current fragment and remove the image, then schedule the column to be reloaded
                        String rowId = getFragmentHost().getCurrentColumnKey();
                        int imageIndex = data.getExtras().getInt("IndexToRemove");
                        // The image is removed from both the session's loader and the host, and
                        // any decode task for that exact key is cancelled and dropped from the map
                        // before the page refreshes.
                        getFsSession().getImageDataLoader().removeWoundImage(rowId, imageIndex);
                        getFragmentHost().removeImageAt(rowId, imageIndex);
                        WoundImageKey key = new WoundImageKey(rowId, imageIndex);
                        if (pendingImageTasks.get(key) != null) {
                            pendingImageTasks.get(key).cancel(true);
                            pendingImageTasks.remove(key);
                        }
                        refreshCurrentPage();
                    } else {
                        AppEnvironment.logError("Flowsheets Error", "index to remove was missing onActivityResult");
                    }
                }

                // The preview stash that onImageClicked filled is cleared on every preview return.
                getEpicSettings().sharedObject(PreviewImageCache.class).setStashedImages(null);
                break;
            }
        }
    }

    private void refreshCurrentPage() {
        ColumnFragment currentFragment = getCurrentPage();
        if (currentFragment != null) {
            currentFragment.refreshImageStates();
        }
    }

    /**
     * Passes the image index to the current page's highlightRow; does nothing when no page is
     * current.
     */
    private void refreshCurrentPageItem(int imageIndex) {
        ColumnFragment currentFragment = getCurrentPage();
        if (currentFragment != null) {
            currentFragment.highlightRow(imageIndex);
        }
    }

    /**
     * Builds a map from FlowsheetUtils.stripSuffixAfterHyphen of each row id to the row
     * abbreviation, for group rows that pass isRowEditBlocked, are not duplicable unless the
     * session is in LDA assessments or properties mode, and are not image rows. Rows that map to
     * the same key overwrite earlier entries. An empty map shows an info dialog instead of calling
     * the server.
     */
    private void onSpeechButtonClicked(View v) {
        HashMap<String, String> rows = new HashMap<>();

        for (FlowsheetGroupEntity group : getFsSession().getGroups()) {
            for (String rowId : group.rows) {
                ColumnEntity column = getFsSession().getColumn(getFragmentHost().getCurrentColumnKey());
                RowEntity row = getFsSession().getRowDef(rowId, column.columnKey);
                ItemEntity item = ColumnEntity.itemWithRowID(column, rowId);

                //only add the row to the speech call if it wouldn't result in an error when attempting to edit
                if (!FlowsheetUtils.isRowEditBlocked(item, row, getHostActivity(), getFsSession(), getFragmentHost().getCurrentColumnKey())) {
                    if (!row.isDuplicable || getFsSession().isLdaAssessments() || getFsSession().isLdaProperties()) {

                        //image rows are not sent
                        if (row.rowType != RowType.Image) {
                            rows.put(FlowsheetUtils.stripSuffixAfterHyphen(rowId), row.abbreviation);
                        }
                    }
                }
            }
        }

        if (rows.isEmpty()) {
            showInfoDialog(getString(FlowsheetsStrings.speechErrorTitle), getString(FlowsheetsStrings.noSpeechRowsMessage), getString(FlowsheetsStrings.OK), null, 22);
        } else {
            requestSpeechNames(rows);
        }
    }

    /**
     * Needs an attached view; createChangeSnackbar may return null, and then nothing is shown.
     */
    public void showSnackbar(List<String> changedRows) {
        if (getView() != null) {
            Snackbar snackbar = DataEntryFragment.createChangeSnackbar(changedRows, null, getFragmentHost().getCurrentColumnKey(), getFsSession(), requireContext(), getView(), view -> onSnackbarAction(changedRows, view));
            if (snackbar != null) {
                snackbar.show();
            }
        }
    }

    private void onSnackbarAction(List<String> changedRows, View view) {
        // Highlights only the first changed row; onSelectionChanged calls showSnackbar only with a
        // non-empty list.
        selectRow(changedRows.get(0));
    }

    /**
     * Runs after onAddRequested has consumed the gate. When isNoteEditable is false the date
     * picker is requested unless a dialog found under the picker tag is showing; when it is true
     * the gate is armed again at once, since nothing else would re-arm it.
     */
    private void onTimelineAddTapped() {

        if (!isNoteEditable()) {
            final DialogFragment dialogFrag = (DialogFragment) getChildFragmentManager().findFragmentByTag("com.brivitra.clincal.flowsheets.DATE_PICKER_TAG");
            if (dialogFrag == null || !dialogFrag.getDialog().isShowing()) {
                showDatePicker();
            }
        } else {
            pendingDataEntry = true;
        }
    }

    /**
     * The column key comes from the picked date and the encounter DAT, so a date that already has
     * a column selects it instead of creating a duplicate; timeline items at that date with a
     * different key do not count.
     */
    private void selectColumnForDate(Date date) {

        //if user taps add column for plusButton and selects a cell, scroll to or create it
        final String dat = ((PatientContext) requireActivity()).getEncounter().getDAT();
        final String columnKey = FlowsheetsSession.generateColumnKey(date, dat);

        //check to see if the column has already been loaded
        TimelineEntry targetPair = null;

        for (TimelineEntry item : timelinePanel.findItems(date)) {
            if (((TimelineItem) item).getColumnKey().equals(columnKey)) {
                targetPair = item;
                break;
            }
        }

        if (targetPair != null) {
            selectTimelinePosition(timelinePanel.getItems().indexOf(targetPair));
        } else {
            //make new column
            createNewColumn(date);
        }
    }

    private void createNewColumn(final Date date) {
        final Patient patient = ((PatientContext) requireActivity()).getPatient();
        final Encounter encounter = ((PatientContext) requireActivity()).getEncounter();
        final String user = getEpicSettings().getUserID();
        final String deptId = getEpicSettings().getDepartment().getID();
        final String patId = patient.getID();
        final String dat = encounter.getDAT();
        // The session's row ids are copied into a new list for the worker; the result comes back
        // in onMiniFsResult, whose showContent matches the showProgressBar below.
        final ArrayList<String> dcsIds = new ArrayList<>(getFsSession().getRowIDs());

        showProgressBar();
        LoadMiniFsWorkerFragment.show(this, "FLOWSHEET_NEW_COLUMN_CMD", user, deptId, patId, dat, dcsIds, date, getFsSession(), null);
    }

    /**
     * Creates the session column from the worker's instant and fills it with the mini flowsheet's
     * row data, then adds a timeline item, notifies the pager and selects the new item before
     * showing content. indexOf finds the item again wherever the panel placed it.
     */
    @Override
    public void onMiniFsResult(LoadMiniFsWorkerFragment workerFragment, MiniFsEntity miniFs) {
        Date tempInstant = workerFragment.getInstant();
        //add a column to the session, load all of it's data as a MiniFlowsheet
        final Patient patient = ((PatientContext) requireActivity()).getPatient();
        final Encounter encounter = ((PatientContext) requireActivity()).getEncounter();
        ColumnEntity columnEntity = getFsSession().addNewColumn(tempInstant, encounter.getDAT(), patient.getID());
        getFsSession().addColumnToSession(columnEntity, miniFs.miniFlowsheet.rowData);
        getFragmentHost().setColumn(columnEntity);

        // Add an item for the newly added column to the timeline
        TimelineItem newItem = new TimelineItem(tempInstant, columnEntity.columnKey, getHaikuApplication().getLocaleSettings());
        timelinePanel.addItem(newItem, isDataReady() && isResumed());
        pager.getAdapter().notifyDataSetChanged();
        selectTimelinePosition(timelinePanel.getItems().indexOf(newItem));
        showContent();
    }

    /**
     * Skipped when a picker is already registered under DatePickerDialog2.TAG. The dialog targets
     * this fragment with request code 7, so its result comes through onActivityResult, and
     * setCancelable(false) stops back or outside taps from dismissing it.
     */
    private void showDatePicker() {
        PatientContext context = ((PatientContext) requireActivity());
        final Patient patient = context.getPatient();
        final FragmentManager manager = getFragmentManager();
        final DialogFragment dialogFrag = (DialogFragment) manager.findFragmentByTag(DatePickerDialog2.TAG);

        if (dialogFrag == null) {
            //ensure that selectable begin range is constrained to template begin date
            final DatePickerDialog2 dialog = DatePickerDialog2.newInstance(
                    getString(FlowsheetsStrings.addColumnDialogTitle),
                    true,
                    null,
                    (getFsSession().getEarliestValidColumnTime(patient)),
                    getFsSession().getLatestValidColumnTime());
            dialog.setTargetFragment(this, 7);
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), DatePickerDialog2.TAG);
        }
    }

    /**
     * rowIndex indexes the session row ids from getItemKeys. The gate is consumed only when the
     * edit is not blocked, so a blocked attempt leaves it armed for the next tap.
     */
    @Override
    public void openItemEditor(final int rowIndex, final String columnKey, final boolean usesDefaultLocation, final boolean newPendingColumn) {

        if (pendingDataEntry) {
            ColumnEntity column = getFsSession().getColumn(columnKey);
            String rowId = getItemKeys().get(rowIndex);
            RowEntity row = getFsSession().getRowDef(rowId, column);
            ItemEntity item = ColumnEntity.itemWithRowID(column, rowId);

            if (!FlowsheetUtils.isColumnEditBlocked(item, row, getHostActivity(), getFragmentHost().getFsSession(), columnKey, false)) {
                pendingDataEntry = false;
                getFragmentHost().insertRow(rowIndex, columnKey, usesDefaultLocation, newPendingColumn);
            }
        }
    }

    /**
     * Lets outside callers arm the one-shot gate after an action they started has finished.
     */
    public void resetPendingDataEntry() {
        pendingDataEntry = true;
    }

    /**
     * Does nothing when no page is current.
     */
    public void selectRow(final String rowId) {
        ColumnFragment currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.highlightItem(rowId);
        }
    }

    /**
     * Copies every wound image of the host's current row into the shared PreviewImageCache, then
     * opens the preview at the tapped index with request code 16; onActivityResult clears the
     * stash when the preview returns. Returns false and does nothing when the gate was already
     * consumed.
     */
    @Override
    public boolean removeWoundImage(int index) {
        boolean imageDisplayed = false;
        if (pendingDataEntry) {
            pendingDataEntry = false;

            String rowId = getFragmentHost().getCurrentColumnKey();
            // The image count is only a capacity hint; the list starts empty and is filled below.
            ArrayList<PreviewImageCache.StashedImage> stashedImages = new ArrayList<>(getFsSession().getImageDataLoader().getNumberOfWoundImages(rowId));
            for (WoundImage angle : getFsSession().getImageDataLoader().getWoundImages(rowId)) {
                stashedImages.add(new PreviewImageCache.StashedImage(angle.getRawData(), angle.getDocumentTypeTitle(), angle.getDescription()));
            }

            getEpicSettings().sharedObject(PreviewImageCache.class).setStashedImages(stashedImages);

            Bundle bundle = new Bundle();
            bundle.putInt("ImageIndex", index);
            bundle.putBoolean("EnableTransformation", true);
            bundle.putBoolean("ShowDetailsFooter", true);
            Intent previewImageIntent = new Intent(getHostActivity(), PreviewImageActivity.class);
            previewImageIntent.putExtras(bundle);
            startActivityForResult(previewImageIntent, 16);
            imageDisplayed = true;
        }
        return imageDisplayed;
    }

    @Override
    public ArrayList<WoundBitmap> getWoundNotes(String rowId) {
        return ((FlowsheetsHost) getFragmentHost()).getWoundDocs(rowId);
    }

    /**
     * Always cancels pending decodes; only on servers older than 8.4 does it also ask the host to
     * refresh the current column.
     */
    public void refreshIfLegacy() {
        isColumnLoaded();

        if (!getEpicSettings().getServerInfo().versionIsAtLeast("8.4")) {
            getFragmentHost().selectRow(getFragmentHost().getCurrentColumnKey());
        }
    }

    /**
     * Every path that shows progress here, such as unload and new-column creation, therefore also
     * clears the inherited firstLoadFinished flag.
     */
    @Override
    protected void showProgressBar() {
        firstLoadFinished = false;
        super.showProgressBar();
    }

    /**
     * Re-enables side navigation whatever the session says, arms the gate, and runs
     * updateWoundNoteLock so the UI unlocks once the session no longer reports the note as open.
     */
    public void onWoundNoteFinished() {

        ((IRoverContext) requireActivity()).setSideNavigationEnabled(true);
        pendingDataEntry = true;
        updateWoundNoteLock();
        final ColumnFragment currentFragment = getCurrentPage();
        if (currentFragment != null) {
            currentFragment.refreshImageStates();
        }
    }

    /**
     * Passes the edit mode to the host's setLoading only when it consumes the gate.
     */
    @Override
    public void setEditMode(boolean editMode) {
        if (pendingDataEntry) {
            pendingDataEntry = false;
            getFragmentHost().setLoading(editMode);
        }
    }

    /**
     * Without a speech button the bottom container is pinned to the parent bottom; with one, the
     * separate speech container is shown, the bottom container is anchored above it, and its
     * button gets the click handler. The timeline is hidden in both cases.
     */
    private void hideSpeechButton() {

        speechIcon.setVisibility(View.GONE);
        speechLabel.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();

        if (!speechButtonShown) {
            lp.addRule(RelativeLayout.ABOVE, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            //for properties, the speech button appears above the bottom container
            speechButtonContainer.setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.ABOVE, speechButtonContainer.getId());
            showSpeechButton((ImageButton) speechButtonContainer.findViewById(ViewIds.speechButtonRes));
        }

        timelinePanel.setVisibility(View.GONE);
    }

    private void showSpeechIcon() {
        speechIcon.setImageDrawable(requireContext().getResources().getDrawable(FlowsheetResourceIds2.headerIcon));
        // The read-only label is chosen whenever isNoteEditable returns true, otherwise the action
        // label.
        speechLabel.setText(isNoteEditable() ? FlowsheetsStrings.headerReadOnlyLabel : FlowsheetsStrings.headerActionLabel);
    }

    /**
     * Every speech button, whether the timeline's own or the one in the speech container, goes to
     * onSpeechButtonClicked.
     */
    private void showSpeechButton(ImageButton speechButton) {
        speechButton.setVisibility(View.VISIBLE);
        speechButton.setOnClickListener(this::onSpeechButtonClicked);
    }

    /**
     * resultCode becomes the target request code, so the dialog's result comes back through
     * onActivityResult, where only 21 is handled.
     */
    private void showInfoDialog(final String title, final String message, final String posButtonText, final String negButtonText, int resultCode) {
        final MessageDialog dialog = MessageDialog.newDialog(title, message, posButtonText, negButtonText);
        dialog.setTargetFragment(this, resultCode);
        dialog.show(getFragmentManager(), STEF_DIALOG_TAG);
    }

    /**
     * The row map goes out as display names; the options are set here and the caller begins
     * execution.
     */
    private Command<GetSpeechNames.Request, GetSpeechNames.Response> createSpeechRequest(HashMap<String, String> displayNames) {
        GetSpeechNames.Request request = new GetSpeechNames.Request();
        request.setDisplayNames(displayNames);
        Command<GetSpeechNames.Request, GetSpeechNames.Response> command = new Command<>(getEpicConnection(),
                "Epic.Mobile.Flowsheets.GetSpeechNames", request, GetSpeechNames.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors, ConnectionOption.RetainOwner);
        return command;
    }

    /**
     * The busy indicator stays up until onSpeechNamesResponse or onPause hides it. The callback
     * gets the fragment instance as a parameter and passes the finished command to it.
     */
    private void requestSpeechNames(HashMap<String, String> rowIds) {
        speechRequest = createSpeechRequest(rowIds);
        BusyIndicator.show(this);
        speechRequest.beginExecute(this, new ServiceCallback<GetSpeechNames.Request, GetSpeechNames.Response, FlowsheetsTemplateFragment>() {
            @Override
            public void didFinish(FlowsheetsTemplateFragment f, Command<GetSpeechNames.Request, GetSpeechNames.Response> command) {
                f.onSpeechNamesResponse(command);
            }
        });
    }

    /**
     * Success needs no command error and a non-empty speech-name list; anything else shows the
     * unavailable dialog with request code 1. On success the loader's wound images are cleared and
     * the intent is built with the column key, session, names and LDA flag, and queued error
     * messages are shown one at a time before launch.
     */
    private void onSpeechNamesResponse(final Command<GetSpeechNames.Request, GetSpeechNames.Response> command) {
        BusyIndicator.hide(this);

        if (!command.hasError() && command.getResponse().getSpeechNames() != null && !command.getResponse().getSpeechNames().isEmpty()) {
            if (getFsSession().getImageDataLoader() != null) {
                getFsSession().getImageDataLoader().clearWoundImages();
            }

            speechNames = command.getResponse();

            final PatientContext patientContext = (PatientContext) requireActivity();
            speechIntent = FlowsheetsSpeechActivity.createIntent(
                    getHostActivity(),
                    patientContext.getPatient(),
                    patientContext.getEncounter(),
                    patientContext.getOriginalOpenPatientSource());
            speechIntent.putExtra("com.brivitra.clinical.flowsheets.speech.COLUMN_KEY", getFragmentHost().getCurrentColumnKey());
            speechIntent.putExtra("com.brivitra.clinical.flowsheets.speech.FS_SESSION", getFsSession());
            speechIntent.putExtra("com.brivitra.clinical.flowsheets.speech.SPEECH_NAMES", speechNames);
            speechIntent.putExtra("com.brivitra.clinical.flowsheets.speech.IS_LDA_TEMPLATE", getFsSession().isLdaProperties());

            final ArrayList<String> errorMessages = speechNames.getErrorMessages();

            //if the response has error messages, show them before launching
            if (errorMessages != null && !errorMessages.isEmpty()) {
                showNextErrorMessage();
            } else {
                launchSpeechActivity();
            }
        } else {
            showInfoDialog(null, requireActivity().getString(FlowsheetsStrings.speechUnavailableMessage), requireActivity().getString(FlowsheetsStrings.OK), null, 1);
        }
    }

    /**
     * With two messages: the first call shows message 0 and sets the index to 1; its OK returns
     * code 21 and shows message 1, index 2; the next OK finds the index equal to the size, 2, and
     * launches.
     */
    private void showNextErrorMessage() {
        if (errorIndex == speechNames.getErrorMessages().size()) {
            launchSpeechActivity();
        } else {
            //show another error message and increase the index
            showInfoDialog(getString(FlowsheetsStrings.speechErrorTitle), speechNames.getErrorMessages().get(errorIndex), getString(FlowsheetsStrings.OK), null, 21);
            ++errorIndex;
        }
    }

    /**
     * Launch needs no hard stop, no selected row, no pending changes, and a RoverPatientActivity
     * whose canStartActivity allows it. If any check fails the intent is still dropped, so
     * another button press must rebuild it.
     */
    private void launchSpeechActivity() {
        errorIndex = 0;

        if (!speechNames.getIsHardStop() && !getFragmentHost().isSaving() && !getFragmentHost().hasPendingChanges()
                && getHostActivity() instanceof RoverPatientActivity && (((RoverPatientActivity) getHostActivity()).canStartActivity())) {
            getFsSession().setIsSpeechSession(true);
            startActivityForResult(speechIntent, 23);
            getHostActivity().overridePendingTransition(FlowsheetAttrIds.attrIdA, FlowsheetAttrIds.attrIdB);
        }
        //clear the used intent
        speechIntent = null;
    }

    /**
     * Each key is expanded with findFullRowId. Unedited items and items whose speech value reports
     * an error are skipped; the rest are created or updated in the host's current column. Only
     * changed rows go to checkValues, and the current page is saved as pended whenever the map was
     * non-empty, even if nothing changed.
     */
    private void applySpeechResults(final HashMap<String, SpeechItem> speechItems, ArrayList<String> rowIds) {

        if (speechItems != null && !speechItems.isEmpty()) {
            List<String> dcsIds = new ArrayList<>(speechItems.size());

            //grab the current column
            ColumnEntity column = getFragmentHost().getColumn();

            for (String rowId : speechItems.keySet()) {
                final String dcsId = findFullRowId(rowId, rowIds);
                final SpeechItem speechItem = speechItems.get(rowId);

                RowEntity row = getFsSession().getRowDef(dcsId, column);

                if (!speechItem.isEdited()) {
                    continue;
                }

                if (speechItem.getSpeechValue() == null || !speechItem.getSpeechValue().hasError()) {
                    //grab the item by column, if it is null then create a new one
                    ItemEntity item = ColumnEntity.itemWithRowID(column, dcsId);
                    if (item == null) {
                        item = Item.createNewItemEntity(row, getEpicSettings());
                    }

                    DataEntryFragment.createOrUpdateItem(item,
                            column.itemEntities,
                            row,
                            column,
                            speechItem.getValue(),
                            TextUtils.isEmpty(speechItem.getComment()) ? "" : speechItem.getComment(),
                            speechItem.isSignificant(),
                            speechItem.isAbnormal(row),
                            getFsSession(),
                            getHostActivity(),
                            getHaikuApplication().getLocaleSettings(),
                            speechItem.isFromSpeech(),
                            getEpicSettings(),
                            true);

                    // The row definition's own id is recorded, not the expanded key, so
                    // checkValues gets the session's row ids.
                    dcsIds.add(row.rowId);
                }
            }

            if (!dcsIds.isEmpty()) {
                //reevaluate the column
                ((FlowsheetsHost) getFragmentHost()).checkValues(column.columnKey, dcsIds);
            }

            if (getCurrentPage() != null) {
                getCurrentPage().markScrollAndRefresh();
            }
        }
    }

    /**
     * Decodes at the screen density to the thumbnail size. The task is stored under its key before
     * it runs, so a second loadWoundImages pass sees it as pending; images without raw data get no
     * task.
     */
    public void loadWoundThumbnail(WoundImageKey key, WoundImage angle) {
        WindowManager wm = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (angle.getRawData() != null) {
            AsyncTask<Void, Void, Bitmap> task = ImageDecodeTask.forPreview(angle.getRawData(), metrics.densityDpi, getResources().getDimensionPixelSize(DimenRes.thumbnailSize), key, this);
            ((Map) pendingImageTasks).put(key, task);
            task.execute();
        }
    }

    /**
     * Applies the bitmap before dropping the key from the pending map.
     */
    @Override
    public void onBitmapLoaded(WoundImageKey key, Bitmap result, boolean thumbnail) {
        onBitmapSet(key, result);
        pendingImageTasks.remove(key);
    }

    /**
     * If the host already holds an entry at this index it is removed first, then the new bitmap is
     * shown there. For example, with two host bitmaps, index 1 is removed and re-added, while
     * index 2 is only added.
     */
    @Override
    public void onBitmapSet(WoundImageKey key, Bitmap bitmap) {
        ArrayList<WoundBitmap> woundBitmaps = ((FlowsheetsHost) getFragmentHost()).getWoundDocs(key.columnKey);
        if (woundBitmaps.size() > key.imageIndex) {
            getFragmentHost().removeImageAt(key.columnKey, key.imageIndex);
        }
        getFragmentHost().showWoundDiagram(key.columnKey, key.imageIndex, new WoundBitmap(bitmap));
        refreshCurrentPageItem(key.imageIndex);
    }

    /**
     * For each image index of the host's current row, a decode starts only when the host has no
     * bitmap there yet, either the index is past its list or the bitmap is null, and no task is
     * already pending for that key.
     */
    public void loadWoundImages() {
        //load wound image columns
        String rowId = getFragmentHost().getCurrentColumnKey();
        for (int i = 0; i < getFsSession().getImageDataLoader().getNumberOfWoundImages(rowId); ++i) {
            final ArrayList<WoundBitmap> bitmapList = ((FlowsheetsHost) getFragmentHost()).getWoundDocs(rowId);
            WoundImageKey key = new WoundImageKey(rowId, i);

            if (i >= bitmapList.size() || bitmapList.get(i).getBitmap() == null) {
                if (pendingImageTasks.get(key) == null) {
                    WoundImage wImage = getFsSession().getImageDataLoader().getWoundImage(rowId, i);
                    loadWoundThumbnail(key, wImage);
                }
            }
        }
    }

    /**
     * Put off until resumed through pendingNoteIdentifier. The identifier is stored in the
     * arguments so onCreate can rebuild the client after recreation and saveWoundNote can find it.
     * The old client is detached, and a new one is fetched, purged and given this fragment as
     * delegate, with fsNoteRefreshPending routing its next non-null update to the host.
     */
    public void loadWoundNote(FsNoteIdentifier identifier) {
        if (!isResumed()) {
            pendingNoteIdentifier = identifier;
            return;
        }
        fsNoteRefreshPending = true;
        getArguments().putSerializable(FS_NOTE_IDENTIFIER_KEY, identifier);
        if (fsNoteClient != null) {
            fsNoteClient.setDelegate(null);
        }

        fsNoteClient = getHaikuApplication().getClientFor(identifier);
        fsNoteClient.purge();
        fsNoteClient.setDelegate(this);
    }

    /**
     * Throws IllegalStateException when no identifier is stored, that is before any loadWoundNote
     * or after onNoteSaved removed it. Shows the note fragment in the child manager, then puts the
     * entity through the note client.
     */
    public void saveWoundNote(FsNoteEntity noteEntity) {
        if (!getArguments().containsKey(FS_NOTE_IDENTIFIER_KEY)) {
            throw new IllegalStateException("Wound note saving requested when " + getClass().getSimpleName() + " knows of no " + FsNoteIdentifier.class.getSimpleName());
        }

        final FsNoteIdentifier identifier = (FsNoteIdentifier) getArguments().getSerializable(FS_NOTE_IDENTIFIER_KEY);
        FlowsheetNoteFragment.show(getChildFragmentManager(), "SAVE_NOTE_CMD", identifier);
        fsNoteClient.put(noteEntity);
    }

    /**
     * Forwards at most one non-null update per loadWoundNote; later updates, including any caused
     * by the put in saveWoundNote, are ignored.
     */
    @Override
    public void updated(FsNoteEntity fsNoteEntity, ResourceStatus resourceStatus) {
        if (fsNoteRefreshPending && fsNoteEntity != null) {
            fsNoteRefreshPending = false;
            getFragmentHost().showNote(fsNoteEntity);
        }
    }

    /**
     * A save without an error removes the identifier, so saveWoundNote throws until another
     * loadWoundNote stores one; a save that carries an error keeps it for the next try.
     */
    @Override
    public void onNoteSaved(SaveFsNoteEntity saveFsNoteEntity) {
        if (TextUtils.isEmpty(saveFsNoteEntity.errorMessage)) {
            getArguments().remove(FS_NOTE_IDENTIFIER_KEY);
        }
        getFragmentHost().saveNote(saveFsNoteEntity);
    }
}
