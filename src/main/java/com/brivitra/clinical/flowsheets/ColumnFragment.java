/*
 * Shows one flowsheet column, identified by the column key and date passed as arguments, in a
 * sticky-header RecyclerView. When the host reports its data as ready, the fragment either redraws
 * a column already loaded in the shared session or starts a worker child fragment to load it. The
 * worker's result comes back through onMiniFsResult, which stores the column with the host,
 * rebuilds the adapter and redraws. Row clicks, note actions and image loader updates pass between
 * the adapter and the host through ColumnFragmentHost. A shouldScroll flag, kept across
 * recreation, lets the next link click scroll the list to its end.
 */
package com.brivitra.clinical.flowsheets;

import app.core.environment.AppEnvironment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.controls.sectioned.DividerDecoration;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundBitmap;
import com.brivitra.clinical.flowsheets.templateview.FlowsheetTemplateAdapter;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.FSImageDataLoader;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderLayout;
import com.brivitra.haiku.android.mediacapture.MediaCaptureActivity;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.util.AccessLevel;


import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fragment showing a single flowsheet column: loads the column's data and shows its rows.
 */
public class ColumnFragment extends BaseFragment<Object, ColumnFragment.ColumnFragmentHost>
        implements ColumnVisibilityListener, LoadMiniFsWorkerFragment.MiniFsHost {

    /**
     * These keys name the arguments and saved state. After a load, the column key argument is
     * rewritten, so a recreated fragment starts from the key that was actually loaded.
     */
    private static final String COL_FRAG_COL_KEY = "com.brivitra.clinical.flowsheets.ColumnFragment.ColumnKey";
    private static final String COL_FRAG_DATE_KEY = "com.brivitra.clinical.flowsheets.ColumnFragment.DateKey";
    private static final String COL_FRAG_SCROLL_KEY = "com.brivitra.clinical.flowsheets.ColumnFragment.ScrollKey";
    /**
     * The worker child fragment is added under this tag. If any fragment with this tag is in the
     * child fragment manager, a load counts as pending.
     */
    private static final String LOAD_MINIFS_FRAG_TAG = "ColumnFragment_LOAD_CURRENT_COL_CMD";

    // layout hosting the column's adapter
    private StickyHeaderLayout headerLayout;

    // representing the current column key
    private String columnKey;

    // date represented by this column
    private Date columnDate;

    // controls automatic scrolling to the end of the list
    private boolean shouldScroll;

    /**
     * Applies the loaded column data, or requests it if it isn't loaded yet
     */
    private void requestColumnData() {
        // A loaded column only needs a redraw. Otherwise a load starts only when no worker is
        // present, so repeated refreshes during a load don't stack requests.
        if (isColumnLoaded()) {
            updateContent();
        } else if (isLoadCommandPending() == false) {
            // don't fire a load request while one is pending
            final PatientContext context = (PatientContext) getHostActivity();

            // show progress bar while the request is pending
            showProgressBar();

            // The host activity must be a PatientContext, or the cast above throws. The worker
            // gets a new list copied from the host's item keys, and columnDate as the instant to
            // load. Its result arrives in onMiniFsResult.
            LoadMiniFsWorkerFragment.show(
                /* callback*/ this,
                /* fragmentTag*/ LOAD_MINIFS_FRAG_TAG,
                /* userId*/ getEpicSettings().getUserID(),
                /* departmentId*/ getEpicSettings().getDepartment().getID(),
                /* patientId*/ context.getPatient().getID(),
                /* datOfVisit*/ context.getEncounter().getDAT(),
                /* itemKeys*/ new ArrayList<>(getFragmentHost().getItemKeys()),
                /* instant*/ columnDate,
                /* session*/ getFsSession(),
                null
            );
        }
    }

    /**
     * Redraws the views with the updated row data
     */
    private void updateContent() {
        // Every row is redrawn, and then the progress bar gives way to the content. An adapter
        // must already be set on headerLayout.
        headerLayout.getAdapter().notifyDataSetChanged();
        showContent();
    }

    /**
     * Checks to see if session data is already loaded
     */
    private boolean isColumnLoaded() {
        // A null or empty key means no column has been resolved yet, so nothing counts as loaded.
        if (TextUtils.isEmpty(columnKey) == false) {
            ColumnEntity ce = getFsSession().getColumn(columnKey);
            // The column counts as loaded only when the session has an entity for the key, its
            // isLoaded flag is set and it is not loading. A column that is reloading therefore
            // sends requestColumnData down the load branch.
            return ce != null && ce.isLoaded && ce.isCurrentlyLoading == false;
        } else {
            return false;
        }
    }

    /**
     * Checks the child fragment manager for a pending load request to prevent duplicate requests
     */
    private boolean isLoadCommandPending() {
        // Any fragment found under the tag counts as pending, whatever its state.
        return null != getChildFragmentManager().findFragmentByTag(LOAD_MINIFS_FRAG_TAG);
    }

    /**
     * Utility method for init with a key and date
     */
    public static ColumnFragment newInstance(String id, Date date) {
        final Bundle b = new Bundle();
        // onCreate checks only that both keys are present, so a null id or date still passes that
        // check.
        b.putString(COL_FRAG_COL_KEY, id);
        b.putSerializable(COL_FRAG_DATE_KEY, date);

        final ColumnFragment fragment = new ColumnFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Make sure we have references to the currently visible adapter before doing anything on them
     */
    private boolean isAdapterReady() {
        // This guard protects the public refresh methods, which the host may call before the view
        // exists or before the column has loaded and an adapter is set.
        return headerLayout != null
                && headerLayout.getRecyclerView() != null
                && headerLayout.getAdapter() != null;
    }

    /**
     * Creates the adapter for this column and attaches it to the layout
     */
    private void setupAdapter() {
        // check if the device can import images from the camera
        final boolean offerImport = MediaCaptureActivity.isMediaCaptureEnabled(getEpicSettings())
                && getHostActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && getEpicSettings().getAccessibility(HaikuSecurityPoint.MediaManagerImportImage) == AccessLevel.Enabled;

        // check the server version
        final boolean ssutVersion = getEpicSettings().getServerInfo().versionIsAtLeast("8.4");

        // create the adapter, passing in the column and a map of data requirements
        final FlowsheetTemplateAdapter adapter = new FlowsheetTemplateAdapter(
            getHaikuActivity(),
            columnKey,
            getFsSession(),
            getFragmentHost().getDataRequirements(),
            getFragmentHost().getWoundNotes(columnKey),
            offerImport,
            ssutVersion
        );

        // The listener links adapter events to the host. Pending notes clear the host loading
        // state and signing notes set it. Clicking notes toggles edit mode and arms the scroll.
        // Wound image changes arm the scroll depending on the host's answer. offerImport is true
        // only when media capture is enabled, the device has a camera and image import is enabled.
        // It is also passed to the editor on row clicks.
        adapter.setCallbacks(new FlowsheetTemplateAdapter.FlowsheetActionListener() {
            @Override
            public void onPendNotes() {
                getFragmentHost().setLoadingState(false);
            }

            @Override
            public void onSignNotes() {
                getFragmentHost().setLoadingState(true);
            }

            @Override
            public void onNotesClicked(final boolean isExpanding) {
                getFragmentHost().setEditMode(isExpanding);

                // This arms the one-time scroll that onLinkClicked consumes.
                shouldScroll = true;
            }

            @Override
            public void onDiscardNotes() {
                getFragmentHost().refreshHeaders();
            }

            @Override
            public void onRowClicked(final int position, final boolean isReadOnly, final FlowsheetTemplateAdapter.BaseRowViewHolder holder) {
                final FlowsheetsSession session = getFsSession();
                final ColumnEntity column = session.getColumn(columnKey);

                // position indexes the host's item key list, so the adapter's row order must match
                // that list.
                final String ric = getFragmentHost().getItemKeys().get(position);
                // item may be null when the column has no entry for this ric. The blocked branch
                // below checks for that.
                final ItemEntity item = ColumnEntity.itemWithRowID(column, ric);
                final RowEntity rowDef = getFsSession().getRowDef(ric, column);

                // blocked rows aren't edited
                if (FlowsheetUtils.isRowEditBlocked(item, rowDef, getHostActivity(), session, columnKey) == false) {
                    // Select the row and open the editor
                    getFragmentHost().openItemEditor(position, columnKey, isReadOnly, offerImport);
                }
                else if (item != null && holder != null) {
                    // For a blocked row, the value is only displayed. Numeric values are formatted
                    // with the session's flowsheet settings and the app's format settings. String
                    // values are shown as stored. Other value types, or an empty result, show
                    // nothing.
                    String formatted = item.value;
                    // format numeric values for display
                    if (rowDef.valueType == ValueType.Numeric) {
                        formatted = FlowsheetUtils.formatValueForDisplay(null, getFsSession().getFsSettings(), rowDef, formatted, item.instantTaken, getContext(), getHaikuApplication().getLocaleSettings(), false);
                    }

                    // display the value
                    if (TextUtils.isEmpty(formatted) == false
                    && (rowDef.valueType == ValueType.Numeric || rowDef.valueType == ValueType.String)) {
                        final TextView view = holder.getValueText();
                        // The host shows the formatted text in the row's value TextView.
                        getFragmentHost().showValueInView(view, formatted);
                    }
                }
            }

            @Override
            public void onLinkClicked() {
                // scroll to the end if a wound note is open
                if (getFsSession().isWoundNoteOpen() && shouldScroll) {
                    // This scrolls to the last adapter position and then clears the flag, so each
                    // arming gives one scroll. For example, after a notes click sets shouldScroll,
                    // the first link click with a wound note open scrolls, and later clicks do
                    // nothing until the flag is set again.
                    headerLayout.getRecyclerView().smoothScrollToPosition(adapter.getItemCount()-1);
                    shouldScroll = false;
                }
            }

            @Override
            public void onWoundImageRemoved(int position) {
                // The scroll is armed only when the host reports that an image was actually
                // removed.
                if (getFragmentHost().removeWoundImage(position)) {
                    shouldScroll = true;
                }
            }

            @Override
            public void onAddWoundImage() {
                // The scroll is armed only if the host says a scroll is waiting.
                if (getFragmentHost().hasPendingScroll()) {
                    shouldScroll = true;
                }
            }
        });

        // the adapter manages the stickyHeader decoration
        headerLayout.setAdapter(adapter);
    }

    /**
     * Signals the column to automatically scroll on update
     */
    public void markScrollAndRefresh() {
        // The flag is set even when no adapter exists yet, so it stays armed for the next
        // onLinkClicked.
        shouldScroll = true;
        if (isAdapterReady() == true) {
            headerLayout.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Asks the adapter to refresh all of its rows
     */
    public void refreshImageStates() {
        if (isAdapterReady() == true) {
            final FlowsheetTemplateAdapter adapter = (FlowsheetTemplateAdapter) headerLayout.getAdapter();
            // Every row is refreshed through refreshAll, not just image rows.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the row at the given position
     */
    public void highlightRow(int position) {
        if (isAdapterReady() == true) {
            ((FlowsheetTemplateAdapter) headerLayout.getAdapter()).notifyItemChanged(position);
        }
    }

    /**
     * Clears the adapter's collapsed state if it is set
     */
    public void collapseExpandedRows() {
        if (isAdapterReady() == true) {
            final FlowsheetTemplateAdapter adapter = (FlowsheetTemplateAdapter) headerLayout.getAdapter();
            // setCollapsed is called only when the adapter reports being collapsed, so an adapter
            // that is not collapsed is left as it is.
            if (adapter.isCollapsed() == true) {
                adapter.setCollapsed(false, 0);
            }
        }
    }

    /**
     * Requests that the adapter redraw within the RecyclerView
     */
    public void notifyAdapterChanged() {
        if (isAdapterReady() == true) {
            headerLayout.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Requests the column data if the fragment is resumed and the host's data is ready
     */
    public void refreshIfVisible() {
        // Unlike onRefresh, this also needs the fragment to be resumed and an adapter to exist. A
        // column without an adapter is never loaded from here.
        if (isResumed() == true && getFragmentHost().isDataReady() && isAdapterReady()) {
            requestColumnData();
        }
    }

    /**
     * Selects the row with the given item key
     */
    public void highlightItem(final String itemKey) {
        if (isAdapterReady()) {
            final FlowsheetTemplateAdapter fa = (FlowsheetTemplateAdapter) headerLayout.getAdapter();
            fa.selectRow(itemKey);
        }
    }

    /**
     * Returns the host's flowsheets session
     */
    @Override
    public FlowsheetsSession getFsSession() {
        // The session is always read from the host and never cached here, so calls always see the
        // host's current session.
        return getFragmentHost().getFsSession();
    }

    /**
     * Called by the host when its load state changes
     */
    @Override
    public void onLoadStateChanged(final boolean isLoading) {
        // A true value builds the adapter when none exists and the column is already in the
        // session, then applies or requests the data. A false value puts the fragment back into
        // its progress state.
        if (isLoading == true) {
            // only update the adapter and/or content if data is ready
            if (headerLayout.getAdapter() == null && isColumnLoaded()) {
                setupAdapter();
            }
            requestColumnData();
        }
        else {
            showProgressBar();
        }
    }

    /**
     * Sets up the adapter and requests data once the host is ready
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the host is not ready yet, nothing happens here, and the fragment waits for
        // onLoadStateChanged.
        if (getFragmentHost().isDataReady() == true) {
            if (isColumnLoaded() == true) {
                setupAdapter();
            }
            requestColumnData();
        }
    }

    /**
     * Restore the relevant state for this column
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle b = getArguments();
        // newInstance always sets both keys. A fragment built any other way must supply them, or
        // creation fails here.
        if (b == null || b.containsKey(COL_FRAG_COL_KEY) == false || b.containsKey(COL_FRAG_DATE_KEY) == false) {
            throw new IllegalStateException("ColumnFragment requires a columnKey and columnInstant to init!");
        }
        else {
            this.columnKey = b.getString(COL_FRAG_COL_KEY);
            this.columnDate = (Date) b.getSerializable(COL_FRAG_DATE_KEY);

            if (savedInstanceState != null) {
                // After recreation, the saved flag is restored, defaulting to true if it is
                // absent. A new fragment starts with the scroll armed.
                this.shouldScroll = savedInstanceState.getBoolean(COL_FRAG_SCROLL_KEY, true);
            } else {
                this.shouldScroll = true;
            }
        }
    }

    /**
     * Inflates the column layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is given to setContentView before super.onCreateView, which returns
        // the view the fragment uses.
        setContentView(inflater.inflate(LayoutIds.columnLayout, container, false));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Clear any states
     */
    @Override
    public void onPause() {
        super.onPause();
        // Both calls use the current columnKey, which onMiniFsResult may have replaced with the
        // loaded column's key.
        getFragmentHost().clearColumnState(columnKey);
        getFragmentHost().releaseColumn(columnKey);
    }

    /**
     * Requests the column data again on refresh
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        // When the host is not ready, the request is skipped. onLoadStateChanged starts it later.
        if (getFragmentHost().isDataReady() == true) {
            requestColumnData();
        }
    }

    /**
     * Attach to the session image loader for updates
     */
    @Override
    public void onResume() {
        super.onResume();

        // Listeners are registered with the host on every resume, under the current column key.
        // Each callback checks for an adapter, because images may arrive before the column has
        // loaded.
        getFragmentHost().addThumbnailListener(columnKey, new FSImageDataLoader.ThumbnailListener() {
            @Override
            public void thumbnailReady() {
                // update the adapter's data
                if (headerLayout.getAdapter() != null)
                    updateContent();
            }
        });

        getFragmentHost().addImageListener(columnKey, new FSImageDataLoader.ImageListener() {
            @Override
            public void imageMetadataLoaded() {
                // update the adapter's data
                if (headerLayout.getAdapter() != null) {
                    // The rows' image state is refreshed first, then the rows are redrawn and the
                    // content is shown.
                    refreshImageStates();
                    updateContent();
                }
            }

            @Override
            public void imageReady() {
                if (headerLayout.getAdapter() != null) {
                    refreshImageStates();
                    updateContent();
                }
            }

            @Override
            public void imageLoadFailed() {
            }
        });
    }

    /**
     * Store the current scroll state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the scroll flag is saved. The column key and date come back from the arguments.
        outState.putBoolean(COL_FRAG_SCROLL_KEY, shouldScroll);
    }

    /**
     * Sets up the sticky header layout and its RecyclerView
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize member variables
        headerLayout = (StickyHeaderLayout) view.findViewById(ViewIds.stickyHeaderLayout);
        // The header divider height is the list divider drawable's intrinsic height, the same
        // drawable DividerDecoration draws between rows.
        headerLayout.setHeaderDividerHeight(getResources().getDrawable(FlowsheetResourceIds2.listDivider).getIntrinsicHeight());

        final RecyclerView recycler = headerLayout.getRecyclerView();
        recycler.setHasFixedSize(false);
        // This gives a vertical list that is not reversed.
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recycler.addItemDecoration(new DividerDecoration(getResources().getDrawable(FlowsheetResourceIds2.listDivider)));
    }

    /**
     * Show progress bar and manually reset the first load state of the fragment
     */
    @Override
    protected void showProgressBar() {
        // Every time the progress bar is shown, the inherited firstLoadFinished is cleared, which
        // resets the first-load state that BaseFragment keeps.
        firstLoadFinished = false;
        super.showProgressBar();
    }

    /**
     * Callback implementation for LoadMiniFsWorkerFragment.MiniFsHost
     * Receives the data from the worker fragment and passes it to the host.
     */
    @Override
    public void onMiniFsResult(final LoadMiniFsWorkerFragment worker, MiniFsEntity mf)
    {
        // If the host is not ready, the result is dropped: nothing is stored and the view is not
        // changed.
        if (getFragmentHost().isDataReady() == false) {
            return;
        }

        showContent();

        ColumnEntity ce = new ColumnEntity();
        // ce starts as an empty entity. When the result has columns, ce is replaced by the one
        // matching columnKey, which may be null. A date mismatch is reported, but that column is
        // still used.
        List<ColumnEntity> cols = mf.miniFlowsheet.columns;
        if (cols != null)
        {
            ce = FlowsheetUtils.findColumnByKey(columnKey, cols);
            if (ce != null && !ce.date.equals(columnDate))
                AppEnvironment.logError("Flowsheets Error", "The loaded column's date does not match the requested date. Please report this to an administrator.");
        }
        if (ce == null)
        {
            // When no column matches, a new entity is built for the requested date and the
            // encounter's DAT. It is marked loaded, so once the host stores it, isColumnLoaded can
            // accept it.
            ce = Column.newColumnEntity(columnDate, ((PatientContext)getHostActivity()).getEncounter().getDAT());
            ce.isLoaded = true;
        }

        // update the key for the new column
        columnKey = ce.columnKey;
        // The argument is updated too, so a recreated fragment uses the new key.
        if (getArguments() != null) {
            getArguments().putString(COL_FRAG_COL_KEY, columnKey);
        }

        // column data was loaded, set up the adapter if the view is available
        if (headerLayout != null && headerLayout.getRecyclerView() != null) {
            // An adapter is created on each result, replacing any existing one, so it picks up the
            // new column key.
            setupAdapter();
        }

        // notify the fragment host of the updated info
        getFragmentHost().storeColumnData(columnDate, ce, mf.miniFlowsheet.rowData);
        // The host receives the column and its row data first, then the column's DCS IDs under the
        // possibly new key.
        getFragmentHost().setColumnDcsIds(columnKey, ColumnEntity.getDCSIDs(ce));

        // and reflect the changes in the UI
        updateContent();
    }

    /**
     * Callbacks this fragment needs from its host
     */
    public interface ColumnFragmentHost {
        /**
         * The fragment reads column entities, row definitions and settings from this session.
         */
        FlowsheetsSession getFsSession();

        /**
         * Every load request and result checks this gate first.
         */
        boolean isDataReady();

        void setEditMode(boolean value);
        void refreshHeaders();

        /**
         * onMiniFsResult calls this with the requested date, the resolved column and the row data.
         */
        void storeColumnData(final Date date, final ColumnEntity entity, final List<FlowsheetsEntity.RowDataEntity> rowData);
        void releaseColumn(String columnKey);
        /**
         * position is an index into getItemKeys.
         */
        void openItemEditor(final int position, final String columnKey, final boolean rowReadOnly, final boolean offerImport);

        void setColumnDcsIds(final String columnKey, final ArrayList<String> dcsIds);
        void setLoadingState(final boolean loading);
        void showValueInView(final View parent, final String value);

        Map<String, DataRequirement> getDataRequirements();
        /**
         * Returns whether an image was removed. True arms the auto-scroll.
         */
        boolean removeWoundImage(final int position);
        void clearColumnState(final String columnKey);
        /**
         * These are the ordered row keys. Row positions index into this list, and each load
         * request gets a copy of it.
         */
        List<String> getItemKeys();

        void addImageListener(String columnKey, FSImageDataLoader.ImageListener listener);
        void addThumbnailListener(String columnKey, FSImageDataLoader.ThumbnailListener listener);

        /**
         * When this returns true, adding a wound image arms the auto-scroll.
         */
        boolean hasPendingScroll();

        ArrayList<WoundBitmap> getWoundNotes(final String columnKey);
    }
}
