/*
 * Shows a patient's schedule as a scrolling list of cells with collapsible interval headers, and
 * routes barcode scans, pull-to-refresh and menu actions to the surrounding workflow. Schedule
 * data arrives through LiveData on a view model shared with the parent fragment; each non-loading
 * update rebuilds the full cell list, filters it against the set of collapsed header keys, and
 * hands the result to the adapter. Header clicks change that key set and refilter the stored full
 * list without reloading. Barcode reception is switched on in onResume and off in onPause, and a
 * scan dialog pauses and resumes it through the route listener callbacks.
 */
package com.brivitra.clinical.brain

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brivitra.barcoding.BarcodeReader
import com.brivitra.clinical.brain.view.BrainBarView
import com.brivitra.clinical.brain.viewmodel.BrainSharedViewModel
import com.brivitra.clinical.brain.viewmodel.CellViewModel
import com.brivitra.clinical.brain.viewmodel.IntervalHeaderViewModel
import com.brivitra.clinical.brain.viewmodel.IntervalHeaderViewModel2
import com.brivitra.clinical.brain.model.BrainSchedule
import com.brivitra.clinical.brain.model.LoadState
import com.brivitra.clinical.brain.workflow.BarcodeRouteContext
import com.brivitra.clinical.brain.workflow.BarcodeRouteListener
import com.brivitra.clinical.brain.workflow.BarcodeScanRoute
import com.brivitra.clinical.brain.workflow.WorkflowRouteContext
import com.brivitra.clinical.components.activities.RoverPatientActivity
import com.brivitra.clinical.controls.barcodescan.ButtonType
import com.brivitra.clinical.controls.barcodescan.ScanHost
import com.brivitra.clinical.model.IRoverContext
import com.brivitra.clinical.model.RoverSessionType
import com.brivitra.clinical.model.mar.MARSession
import com.brivitra.haiku.android.solberen.PatientContext
import com.brivitra.haiku.android.infrastructure.Encounter
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyItemLayout
import com.brivitra.haiku.android.settings.UserSettingsService
import com.brivitra.haiku.android.settings.UpdateUserSettings
import app.core.graphics.ColorUtils

open class BrainBaseScheduleFragment : BaseFragment<Any, BrainBaseScheduleFragment.ViewModelHost>(),
    SwipeRefreshLayout.OnRefreshListener,
    BarcodeRouteListener {

    protected lateinit var brainSharedViewModel: BrainSharedViewModel

    protected lateinit var stickyItemLayout: StickyItemLayout
    protected lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    protected lateinit var brainBarView: BrainBarView

    /**
     * Full list built from the last loaded schedule; header clicks refilter this list, so
     * collapsing and expanding never needs a reload.
     */
    private var cells: List<CellViewModel> = emptyList()
    private var displayedCells: List<CellViewModel> = emptyList()
    /**
     * Keys of headers whose following cells are left out of the displayed list; it is kept across
     * reloads and is seeded only on the first load.
     */
    private val expandedKeys = mutableSetOf<String>()
    /**
     * Key of the header to scroll to on the next layout change; autoScrollIfNeeded clears it after
     * one attempt.
     */
    private var scrollDateKey: String? = null

    /**
     * Stable ids are enabled at construction, before the adapter is attached in onViewCreated.
     */
    private val adapter = CellAdapter().apply {
        setHasStableIds(true)
    }

    private val scanHost = BrainScanHost()

    //region Fragment Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // parentFragment!! means this fragment must be a child fragment, and the view model is
        // shared with its siblings through that parent. It throws otherwise.
        brainSharedViewModel = ViewModelProviders.of(parentFragment!!)
            .get(BrainSharedViewModel::class.java)

        // A null schedule shows the refresh spinner. LiveData delivers only once the fragment is
        // started, which is after onViewCreated has set swipeToRefreshLayout.
        brainSharedViewModel.schedule.observe(this, Observer { schedule ->
            swipeToRefreshLayout.isRefreshing = schedule == null
        })

        // Only the first entry of the map is used. While it is Loading, the spinner shows and the
        // cells are left unchanged.
        brainSharedViewModel.patientStates.observe(this, Observer { scheduleMap ->
            val patientSchedule = scheduleMap.values.firstOrNull()

            if (patientSchedule != null) {
                swipeToRefreshLayout.isRefreshing = patientSchedule.loadState == LoadState.Loading

                if (patientSchedule.loadState != LoadState.Loading) {
                    onScheduleLoaded(patientSchedule)
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_brain_main, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_schedule, container, false)
        setContentView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        val recyclerView = stickyItemLayout.recyclerView
        // The list position is kept only in this field, not in the Bundle, so onViewCreated can
        // restore it when this same instance gets a new view.
        savedListState = recyclerView?.layoutManager?.onSaveInstanceState()
    }

    override fun onPause() {
        super.onPause()

        BarcodeReader.stopReceivingBarcodes()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val hideCompletedItem = menu.findItem(R.id.hideCompleted)

        if (hideCompletedItem != null) {
            hideCompletedItem.isChecked = brainSharedViewModel.isCompletedHidden
            // The listener is reattached each time the menu is prepared. It sends the
            // BRAIN/HideCompleted setting as "1" or "0", the opposite of the current flag, and
            // UserSettingsRefreshHandler handles the reply.
            hideCompletedItem.setOnMenuItemClickListener { mi ->

                val auSetting = UpdateUserSettings.UserSetting()
                auSetting.module = "BRAIN"
                auSetting.setting = "HideCompleted"
                auSetting.value = if (brainSharedViewModel.isCompletedHidden) "0" else "1"

                UserSettingsService(epicConnection).send(auSetting, this, UserSettingsRefreshHandler.INSTANCE)

                true
            }
        }

        val refreshItem = menu.findItem(R.id.refresh)

        if (refreshItem != null) {

            refreshItem.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener{
                override fun onMenuItemClick(mi: MenuItem): Boolean {
                    onRefresh()
                    return true
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        BarcodeReader.startReceivingBarcodes(scanHost)
    }

    override fun onStart() {
        super.onStart()

        val host = activity as? IRoverContext

        host?.setPatientSummaryPopupEnabled(false)

        setTitle(BrainActivityNameResolver.INSTANCE.getBrainActivityName(this.epicSettings, this.requireContext()))
        setSubtitle(getString(com.brivitra.android.R.string.brain))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeToRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)!!
        // Pull-to-refresh and the refresh menu item both end up in fragmentHost.onRefresh.
        swipeToRefreshLayout.setOnRefreshListener(this)
        swipeToRefreshLayout.setColorSchemeColors(
            ColorUtils.getAttrColor(context!!, R.attr.swipe_color)
        )

        stickyItemLayout = view.findViewById<StickyItemLayout>(R.id.brain_sticky_item_layout)!!
        stickyItemLayout.adapter = adapter

        val recyclerView = stickyItemLayout.recyclerView

        if (recyclerView != null) {

            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            recyclerView.setHasFixedSize(true)

            // Each layout pass gives a pending scrollDateKey a chance to find its header once the
            // adapter holds items.
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    autoScrollIfNeeded()
                }
            })

            savedListState?.let {
                recyclerView.layoutManager?.onRestoreInstanceState(it)
            }
        }

        brainBarView = view.findViewById<BrainBarView>(R.id.brain_bar)!!
        brainBarView.setWorkflowRouteContext(fragmentHost.workflowRouteContext)

        val patientSchedule = brainSharedViewModel.patientStates.value?.values?.firstOrNull()

        val barReadOnly = isReadOnly()

        // Draws the bar from whatever state is already loaded, which may be null before the first
        // load arrives.
        brainBarView.updateBar(patientSchedule, barReadOnly, brainSharedViewModel.canCreateTasks)


        // A fresh BrainFragment replaces the container's content each time the view is created.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, BrainFragment())
            .commit()
    }
    //endregion Fragment Lifecycle

    //region Callbacks
    override fun onBarcodeAccepted() {
        // A scan result that arrives after onPause must not restart or stop the reader, because
        // onPause already stopped it and onResume will start it again.
        if (!isResumed) {
            return
        }

        BarcodeReader.stopReceivingBarcodes()
    }

    override fun onRefresh() {
        fragmentHost.onRefresh()
    }

    override fun onBarcodeDismissed() {
        if (!isResumed) {
            return
        }

        BarcodeReader.startReceivingBarcodes(scanHost)
    }

    /**
     * Subclasses can override this to change how the schedule becomes cells. It requires an
     * attached context and throws when detached.
     */
    protected open fun buildCellViewModels(patientSchedule: BrainSchedule, readOnly: Boolean): List<CellViewModel> {
        val context = this.context!!
        val workflowRouteContext = fragmentHost.workflowRouteContext

        return patientSchedule.toViewModels(context, workflowRouteContext, readOnly)
    }
    //endregion Callbacks

    //region View Logic
    private fun setCells(cells: List<CellViewModel>) {
        // Click handlers are attached before the adapter gets the items, so bound headers already
        // have their listener.
        displayedCells = cells

        applyClickHandlers(cells)
        adapter.setItems(cells)
    }

    /**
     * Looks up the header's position in the adapter's current items. For example, if the key
     * matches the item at index 5, the list scrolls to 5, smoothly by default or instantly when
     * smooth is false. The pending key is cleared even when no item matches, so one missed lookup
     * drops the scroll.
     */
    private fun autoScrollIfNeeded(key: String? = scrollDateKey, smooth: Boolean = true) {
        val dateString = key

        if (dateString != null) {
            val list = adapter.currentItems

            val position = list.indexOfFirst { it.uniqueKey == dateString }

            if (position >= 0) {
                if (smooth) {
                    stickyItemLayout.smoothScrollTo(position, -1)
                } else {
                    stickyItemLayout.scrollTo(position)
                }
            }
        }

        scrollDateKey = null
    }

    /**
     * Walks the list in order, so each cell belongs to the nearest IntervalHeaderViewModel2 above
     * it. Headers themselves are always kept, and only the cells after a header whose key is in
     * expandedKeys are dropped.
     */
    protected open fun filterCells(cellViewModels: List<CellViewModel>): List<CellViewModel> {
        val filtered = mutableListOf<CellViewModel>()

        var expanded = false

        var needsHeader = false

        for (item in cellViewModels) {

            if (item is IntervalHeaderViewModel2) {
                expanded = expandedKeys.contains(item.uniqueKey)
                filtered.add(item)
                needsHeader = false
                continue
            }

            if (item is IntervalHeaderViewModel) {
                needsHeader = true
            }

            // Cells under a header whose key is in the set are left out
            if (!expanded) {
                val isHidden = if (needsHeader) {
                    brainSharedViewModel.isCompletedHidden
                } else {
                    false
                }

                if (!isHidden) {
                    filtered.add(item)
                }
            }
        }

        return filtered
    }

    private fun applyClickHandlers(list: List<CellViewModel>) {
        for (item in list) {

            if (item is IntervalHeaderViewModel2) {
                // The start time shows only while the header's cells are displayed.
                item.showStartTime = item.uniqueKey !in expandedKeys

                if (BrainSelectionUtilsKt.shouldShowIndicator(item.timeInterval, !brainSharedViewModel.isCompletedHidden)) {

                    // A click toggles the key, refilters the full list and jumps instantly to the
                    // clicked header so it stays in view.
                    item.clickListener = View.OnClickListener {

                        val shouldClose = BrainSelectionUtilsKt.toggleSelection(expandedKeys, item.uniqueKey)

                        item.showStartTime = !shouldClose

                        setCells(filterCells(this.cells))

                        autoScrollIfNeeded(item.uniqueKey, false)
                    }
                } else {
                    // Headers without an indicator get no listener, which also clears one left
                    // from an earlier pass.
                    item.clickListener = null
                }
            }
        }
    }

    private fun onScheduleLoaded(patientSchedule: BrainSchedule) {
        // An empty cell list marks the first load, so the initial collapsed keys and the scroll
        // target are set only once and later reloads keep the user's choices.
        if (cells.isEmpty()) {
            expandedKeys.addAll(BrainSelectionUtilsKt.collectItemKeys(patientSchedule) as Set<String>)

            // The scroll key is the interval's start time formatted the same way as the header
            // keys, so autoScrollIfNeeded can match it against uniqueKey.
            scrollDateKey = patientSchedule.findIntervalAtNow()?.startTime?.let {
                IntervalHeaderViewModel2.formatTime(it)
            }
        }

        rebuildCells(patientSchedule)

        brainBarView.updateBar(patientSchedule, isReadOnly(), brainSharedViewModel.canCreateTasks)
        showContent()
    }

    private var savedListState: Parcelable? = null
    //endregion View Logic

    //region Internal Logic
    private fun rebuildCells(schedule: BrainSchedule) {
        cells = buildCellViewModels(schedule, isReadOnly())

        setCells(filterCells(cells))
    }

    private fun isReadOnly(): Boolean {
        // This cast requires the activity to implement PatientContext and throws otherwise.
        val patientContext = activity as PatientContext

        // The schedule is read-only if the encounter is not inpatient, if the encounter itself is
        // read-only, or if the server is in read-only mode.
        val isReadOnly = !patientContext.encounter!!.inpatient ||
                Encounter.isEncounterReadOnly(patientContext.encounter) ||
                this.epicSettings.serverInfo.isReadOnly

        return isReadOnly
    }
    //endregion Internal Logic

    //region Scan Host
    private inner class BrainScanHost : ScanHost() {

        override fun getHostFragment(): Fragment {
            return this@BrainBaseScheduleFragment
        }

        override fun getButtonType(): ButtonType {
            return ButtonType.Floating
        }

        override fun barcodeReceived(barcode: String?) {
            // The host activity must be a RoverPatientActivity. If its MAR session is not a
            // MARSession, the route starts with null for it.
            val patientContext = activity as RoverPatientActivity
            val iMarSession = patientContext.getSession(RoverSessionType.MAR)

            val marSession = iMarSession as? MARSession

            // A null barcode is ignored. Any other barcode starts a route bound to this fragment,
            // which then receives onBarcodeAccepted and onBarcodeDismissed.
            if (barcode != null) {
                BarcodeScanRoute(
                    BarcodeRouteContext(
                        fragmentHost.workflowRouteContext,
                        this@BrainBaseScheduleFragment),
                    marSession,
                    barcode).start()
            }
        }
    }
    //endregion Scan Host

    //region Fragment Host
    interface ViewModelHost {

        val workflowRouteContext: WorkflowRouteContext

        fun onRefresh()
    }
    //endregion Fragment Host
}
