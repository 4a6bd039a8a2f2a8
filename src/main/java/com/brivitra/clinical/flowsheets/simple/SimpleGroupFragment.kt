/*
 * Lets the user edit one flowsheet group for one column as a series of pages, one row per page.
 * The edits go into a working list, rowItems, and are written back to the session column only when
 * the user finishes. onCreate fills rowItems from saved state, or by copying the group's stored
 * items from the column. The pager shows the row IDs of a jump chain that starts at the group's
 * first row, so an answer can change which pages come next. Pages call advanceToNext,
 * onCustomListSelected, showCommentEditor and goToPage. Back press and the clear menu item then
 * save, prompt with a dialog, or return to the host.
 */
package com.brivitra.clinical.flowsheets.simple

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.brivitra.clinical.components.dialogs.MessageDialog
import com.brivitra.clinical.flowsheets.ColumnResourceIds
import com.brivitra.clinical.flowsheets.ColumnVisibilityListener
import com.brivitra.clinical.flowsheets.FlowsheetsStrings
import com.brivitra.clinical.flowsheets.LayoutIds2
import com.brivitra.clinical.flowsheets.ViewIds
import com.brivitra.clinical.flowsheets.dataentry.DataEntryCallbacks
import com.brivitra.clinical.flowsheets.dataentry.DataEntryFragment
import com.brivitra.clinical.model.IRoverContext
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession
import com.brivitra.clinical.model.flowsheets.Item
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity
import com.brivitra.haiku.resources.flowsheets.ItemEntity
import com.brivitra.haiku.resources.flowsheets.RowEntity

class SimpleGroupFragment : BaseFragment<Any, DataEntryCallbacks>(), ColumnVisibilityListener,
    BackPressHandler {
    /**
     * Index into flowsheetsSession.groups; it stays -1 until onCreate reads it from the arguments,
     * so groupRowIds and the menu title must not run before that.
     */
    private var groupIndex = -1
    /**
     * Key of the session column being documented; every getColumn and getRowDef call in this class
     * uses it.
     */
    private lateinit var currentColumnKey: String
    /**
     * Pager position, kept current by the page-change listener, goToPage and advanceToNext, and
     * restored after recreation so onViewCreated reopens the same page.
     */
    private var currentPage = 0


    /**
     * True while the comment editor covers the pager; it selects the back-press branch, hides the
     * clear menu item, and is saved so onResume can reopen the editor.
     */
    private var isShowingComment = false

    /**
     * Working items for the group; page edits land here and reach the session column only through
     * saveChanges. The list is saved as a Serializable so unsaved edits survive recreation.
     */
    private var rowItems = ArrayList<ItemEntity>()

    /**
     * Text typed in the comment editor; it is applied to the current item only on back press and
     * is empty when no edit is open.
     */
    private var pendingComment: String = ""

    /**
     * Text watcher currently attached to the comment field, if any.
     */
    private var commentTextWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values come from newArguments; a missing bundle or column key throws here.
        groupIndex = arguments!!.getInt(GROUP_INDEX_KEY)
        currentColumnKey = arguments!!.getString(CURRENT_COLUMN_KEY)!!


        // Restoring from the bundle keeps in-progress edits, and copying from the group happens
        // only on first creation, so stored values never overwrite unsaved work.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(CURRENT_PAGE_INDEX_KEY)
            isShowingComment = savedInstanceState.getBoolean(IS_SHOWING_COMMENT_SCREEN_KEY)
            rowItems = savedInstanceState.getSerializable(CURRENT_ROW_ITEM_ENTITIES_KEY) as ArrayList<ItemEntity>
            pendingComment = savedInstanceState.getString(CURRENT_COMMENT_TAG, "")
        } else {
            copyItemsFromGroup()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, arguments: Bundle?): View? {
        val view = inflater.inflate(LayoutIds2.simple_group_fragment, parent, false)
        this.setContentView(view)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The menu is built only when the session has groups, and groupIndex is then assumed to be
        // in range.
        if (!flowsheetsSession.groups.isEmpty()) {
            inflater.inflate(ColumnResourceIds.itemId, menu)
            val item = menu.findItem(ViewIds.clear_group_data)
            // Starts disabled; onPrepareOptionsMenu sets the real enabled and visible state each
            // time the menu is invalidated.
            item.isEnabled = false
            val template = getString(FlowsheetsStrings.fs_simple_clear_data)
            val formattedTitle = String.format(
                template, (flowsheetsSession.groups[groupIndex] as FlowsheetGroupEntity?)!!.displayName
            )
            item.title = formattedTitle
        }
    }

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)
        val pager = requireView().findViewById<ViewPager>(ViewIds.simple_group_fragment_pager)!!
        // One adapter is built per view; later row-list changes go through setRowIDs on this same
        // adapter rather than replacing it.
        pager.adapter = FlowsheetRowPagerAdapter(
            childFragmentManager,
            currentColumnKey
        )
        val adapter = pager.adapter as FlowsheetRowPagerAdapter
        adapter.setRowIDs(rowIds)
        // Set before the listener is attached, so restoring the page does not pass through
        // onPageSelected.
        pager.currentItem = currentPage
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
                // Unused.
            }

            override fun onPageSelected(position: Int) {
                // Only selection is tracked; the scroll callbacks exist because the interface
                // requires them.
                currentPage = position
            }

            override fun onPageScrollStateChanged(arg0: Int) {
                // Unused.
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_PAGE_INDEX_KEY, currentPage)
        outState.putBoolean(IS_SHOWING_COMMENT_SCREEN_KEY, isShowingComment)
        outState.putSerializable(CURRENT_ROW_ITEM_ENTITIES_KEY, rowItems)
        outState.putString(CURRENT_COMMENT_TAG, pendingComment)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == ViewIds.clear_group_data) {
            // Blanks the items of every row on the current chain in rowItems and rewinds the pager
            // to page 0 before the save below.
            showFirstPage()
            // commit the cleared values to the session
            if (hasChanges()) {
                saveChanges()
            }
            returnToHost()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        (activity as IRoverContext).setSideNavigationEnabled(true)
        // Undoes the addRow registration made in onResume, under the same class-name key.
        fragmentHost.removeValue(SimpleGroupFragment::class.java.name)
    }

    override fun onLoadStateChanged(isVisible: Boolean) {
        // do nothing
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(ViewIds.clear_group_data)
        if (item != null) {
            // Clearing is offered only when the group's first row holds a value or a comment and
            // the comment editor is closed; while commenting, the item is hidden as well as
            // disabled.
            item.isEnabled = !isCurrentRowEmpty(true) && !isShowingComment
            item.isVisible = !isShowingComment
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as IRoverContext).setSideNavigationEnabled(false)
        // Registers with the host under the class name; onPause removes the same key, so the two
        // calls must stay paired.
        fragmentHost.addRow(this, SimpleGroupFragment::class.java.name)
        // After recreation, reopens the comment editor with the unsaved text, but only when the
        // host reports errors and the current page already has an item.
        if (fragmentHost.hasErrors() && isShowingComment && currentItem != null) {
            showCommentEditor(pendingComment)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 0 matches Activity.RESULT_CANCELED
        if (requestCode == DOCUMENT_ALERT_DIALOG_REQUEST_CODE && resultCode == 0) {
            returnToHost()
        }
    }

    /**
     * Finds the working item for rowId by key. If there is none, it builds one from the row
     * definition and appends it to rowItems, so later lookups return that same instance.
     */
    fun getOrCreateItem(rowId: String): ItemEntity {
        val item: ItemEntity? = rowItems.firstOrNull { rowId == it.key }
        if (item != null) {
            return item
        } else {
            val rowDef = flowsheetsSession.getRowDef(rowId, currentColumnKey)
            val newItem = Item.createNewItemEntity(rowDef, epicSettings)
            rowItems.add(newItem)
            return newItem

        }
    }

    /**
     * Reconciles rowItems with the column's stored items, row by row. If both exist, the stored
     * item is updated from the working one. If only the working item exists, a new item is created
     * in the column. If only the stored item exists, it is passed to saveItem with an empty value
     * and comment. Rows with neither are skipped.
     */
    private fun saveChanges() {
        val column = flowsheetsSession.getColumn(currentColumnKey)
        val columnItems = column.itemEntities
        val rowIds = groupRowIds
        // Covers every row of the group, not only the current chain, so rows skipped by a jump
        // still get their stored items reconciled.
        for (rowID in rowIds) {
            val rowItem = ItemEntity.itemWithRowID(rowItems, rowID)
            val columnItem = ItemEntity.itemWithRowID(columnItems, rowID)
            val rowDefinition = flowsheetsSession.getRowDef(rowID, currentColumnKey)
            if (rowItem != null && columnItem != null) {
                val locale = haikuApplication.localeSettings
                DataEntryFragment.createOrUpdateItem(
                    columnItem,
                    columnItems,
                    rowDefinition,
                    flowsheetsSession.getColumn(currentColumnKey),
                    rowItem.value,
                    rowItem.comment,
                    rowItem.isSignificant,
                    Item.isAbnormal(rowItem, rowDefinition),
                    flowsheetsSession,
                    context,
                    locale,
                    false,
                    epicSettings,
                    true
                )
            } else if (rowItem != null) {
                // user added an item to a row
                val locale = haikuApplication.localeSettings

                DataEntryFragment.createOrUpdateItem(
                    null,
                    columnItems,
                    rowDefinition,
                    flowsheetsSession.getColumn(currentColumnKey),
                    rowItem.value,
                    rowItem.comment,
                    rowItem.isSignificant,
                    Item.isAbnormal(rowItem, rowDefinition),
                    flowsheetsSession,
                    context,
                    locale,
                    false,
                    epicSettings,
                    true
                )
            } else if (columnItem != null) {
                // user deleted an item for a row
                saveItem(columnItem, rowDefinition, columnItems)
            }
        }
    }

    /**
     * Adds copy() of each stored item whose row belongs to the group; rows without a stored item
     * get one later through getOrCreateItem.
     */
    private fun copyItemsFromGroup() {
        val column = flowsheetsSession.getColumn(currentColumnKey)
        val groupedColumnItems = column.itemEntities
        val groupRowIds = groupRowIds
        for (rowID in groupRowIds) {
            val groupedColumnItem = ItemEntity.itemWithRowID(groupedColumnItems, rowID)
            if (groupedColumnItem != null) {
                rowItems.add(groupedColumnItem.copy() as ItemEntity)
            }
        }
    }

    /**
     * Row IDs the pager shows: the jump chain from the group's first row, worked out from the
     * current answers in rowItems and the session template. It is recomputed on every read, so it
     * shifts as answers change, and an empty group throws at index 0.
     */
    val rowIds: List<String>
        get() {
            val firstRowItem = groupRowIds[0]
            return SimpleTemplateGroupFragment.getJumpChainRowIds(
                firstRowItem,
                rowItems,
                flowsheetsSession.entity.template
            )

        }

    /**
     * Takes the chain once, blanks the items of those rows, moves to page 0, then hands that same
     * list to the adapter.
     */
    private fun showFirstPage() {
        val rowIds = rowIds
        saveExistingItems(rowIds)
        currentPage = 0
        val pager = requireView().findViewById<ViewPager>(ViewIds.simple_group_fragment_pager)!!
        pager.setCurrentItem(currentPage, true)
        updatePagerAdapter(rowIds)
    }

    /**
     * Joins the chosen entries' display names with ";" into one value, using the row display name
     * and falling back to the picker name. The item is marked abnormal if any chosen entry is
     * abnormal; for example, choosing indices [0, 2] named "A" and "C" stores "A;C".
     */
    private fun saveMultiSelectRow(currentRowId: String, customListSelection: ArrayList<Int>) {
        val item = getOrCreateItem(currentRowId)
        val currentRowDef = flowsheetsSession.getRowDef(currentRowId, currentColumnKey)
        var hasAbnormalItem = false
        val list = customListSelection.joinToString(";", "", "") {
            val listItem = currentRowDef.listItems[it]
            if (listItem.abnormal) {
                hasAbnormalItem = true
            }
            listItem.rowDisplayName ?: listItem.pickerDisplayName
        }
        val locale = haikuApplication.localeSettings
        DataEntryFragment.createOrUpdateItem(
            item,
            rowItems,
            currentRowDef,
            flowsheetsSession.getColumn(currentColumnKey),
            list,
            item.comment ?: "",
            item.isSignificant,
            hasAbnormalItem,
            flowsheetsSession,
            context,
            locale,
            false,
            epicSettings,
            false
        )
    }

    /**
     * Moves the pager without refreshing the adapter, so the row list stays as last set.
     */
    fun goToPage(page: Int) {
        currentPage = page
        val pager = requireView().findViewById<ViewPager>(ViewIds.simple_group_fragment_pager)!!
        pager.setCurrentItem(currentPage, true)
    }

    /**
     * index is the page just answered. On the last page of a chain that ends in a terminating
     * jump, the group is saved and closed. Otherwise the adapter gets the recomputed chain and the
     * pager moves forward one page, or stays put on the last page; with 4 rows, index 3 keeps
     * newIndex at 3.
     */
    fun advanceToNext(index: Int) {
        val rowIds = rowIds

        if (isTemplateComplete(rowIds) && index == rowIds.size - 1) {
            saveChanges()
            returnToHost()
        } else {
            updatePagerAdapter(rowIds)
            val newIndex = if (index < rowIds.size - 1) index + 1 else index
            currentPage = newIndex
            val pager = requireView().findViewById<ViewPager>(ViewIds.simple_group_fragment_pager)!!
            pager.setCurrentItem(newIndex, true)
            // Rebuilds the menu so the clear item's enabled state reflects the new answers.
            activity!!.invalidateOptionsMenu()
        }
    }

    /**
     * The chain is captured before the selection is stored and read again afterwards. Rows that
     * dropped out of it have their items blanked, so answers on branches that are now skipped are
     * not kept.
     */
    fun onCustomListSelected(currentRowId: String, customListSelection: ArrayList<Int>, index: Int) {
        val rowIds = rowIds
        saveMultiSelectRow(currentRowId, customListSelection)

        val deletedRowIds = ArrayList<String>()
        for (rowId in rowIds) {
            if (!this.rowIds.contains(rowId)) {
                deletedRowIds.add(rowId)
            }
        }
        saveExistingItems(deletedRowIds)
        // A single-select answer advances at once; a multi-select row stays on its page for more
        // picks and only refreshes the row list.
        if (!flowsheetsSession.getRowDef(currentRowId, currentColumnKey).multiSelect) {
            advanceToNext(index)
        } else {
            updatePagerAdapter(this.rowIds)
        }
    }

    /**
     * Passes the row definition to the host's removeRow; rowItems is not touched.
     */
    fun openRowDetail(currentRowId: String) {
        val currentRowDef = flowsheetsSession.getRowDef(currentRowId, currentColumnKey)
        if (currentRowDef != null) {
            fragmentHost.removeRow(currentRowDef)
        }

    }

    /**
     * Opens the comment editor over the pager. It seeds the field and pendingComment with the
     * given text, copies every keystroke into pendingComment, raises the keyboard and hides the
     * pager. The text reaches the item only in onBackPressed.
     */
    fun showCommentEditor(comment: String) {
        isShowingComment = true
        val commentEditText = requireView().findViewById<EditText>(ViewIds.comment_field)!!
        commentEditText.setText(comment)
        pendingComment = comment
        commentEditText.requestFocus()
        commentTextWatcher?.let { commentEditText.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pendingComment = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }
        }
        commentEditText.addTextChangedListener(watcher)
        commentTextWatcher = watcher
        val inputMethodManager =
            context!!.getSystemService("input_method") as InputMethodManager
        inputMethodManager.showSoftInput(
            commentEditText, InputMethodManager.SHOW_IMPLICIT
        )
        val mViewPager =
            requireView().findViewById<ViewPager>(ViewIds.simple_group_fragment_pager)!!
        // INVISIBLE keeps the pager's layout space while the comment overlay is shown;
        // onBackPressed reverses both changes.
        mViewPager.visibility = View.INVISIBLE
        val commentContainerLayout = requireView().findViewById<FrameLayout>(ViewIds.comment_layout)!!
        commentContainerLayout.visibility = View.VISIBLE
        activity!!.invalidateOptionsMenu()
    }

    /**
     * Item for the page now shown, or null when that row has no item yet; currentPage must be a
     * valid index into rowIds.
     */
    private val currentItem: ItemEntity?
        get() {
            val currentRowId = rowIds[currentPage]
            return ItemEntity.itemWithRowID(rowItems, currentRowId)
        }


    /**
     * Row IDs of the group at groupIndex; the session's groups list must hold a group at that
     * index.
     */
    private val groupRowIds: List<String>
        get() {
            val currentGroup = flowsheetsSession.groups[groupIndex] as FlowsheetGroupEntity?
            return currentGroup!!.rows

        }

    /**
     * Checks only the group's first row, where the chain starts, and a missing item counts as
     * empty. With includeComment set, a row that holds only a comment is not empty.
     */
    private fun isCurrentRowEmpty(includeComment: Boolean): Boolean {
        val groupRowIds = groupRowIds
        val firstRowId = groupRowIds[0]
        val firstItem = ItemEntity.itemWithRowID(rowItems, firstRowId)
        if (firstItem == null) {
            return true
        } else {
            return if (includeComment) {
                TextUtils.isEmpty(firstItem.value) && TextUtils.isEmpty(firstItem.comment)
            } else {
                TextUtils.isEmpty(firstItem.value)
            }
        }
    }

    /**
     * True when the chain ends on a jump that finishes the group; this lets the last page save and
     * close.
     */
    private fun isTemplateComplete(rowIds: List<String>): Boolean {
        return SimpleTemplateGroupFragment.endsWithTerminatingJump(
            rowIds,
            rowItems,
            flowsheetsSession.entity.template
        )
    }

    private fun updatePagerAdapter(rowIds: List<String>) {
        val flowsheetsViewPager = requireView().findViewById<ViewPager>(ViewIds.simple_group_fragment_pager)!!
        val pagerAdapter = flowsheetsViewPager.adapter as FlowsheetRowPagerAdapter
        pagerAdapter.setRowIDs(rowIds)
    }


    /**
     * Always consumes the press. With the comment editor open it closes the editor and applies the
     * comment; otherwise it decides how to leave the group.
     */
    override fun onBackPressed(): Boolean {
        if (isShowingComment) {
            isShowingComment = false
            val currentItem = currentItem
            // Writes the comment only when it differs from the item's current one.
            if (currentItem?.comment != pendingComment) {
                Item.setComment(currentItem, pendingComment)
            }

            val pager = requireView().findViewById<ViewPager>(ViewIds.simple_group_fragment_pager)!!
            // Re-renders the pages so the updated comment shows.
            pager.adapter!!.notifyDataSetChanged()
            pendingComment = ""
            activity!!.invalidateOptionsMenu()
            val commentEditText = requireView().findViewById<EditText>(ViewIds.comment_field)!!
            commentEditText.clearFocus()
            val inputMethodManager =
                context!!.getSystemService("input_method") as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(commentEditText.windowToken, 0)
            pager.visibility = View.VISIBLE
            val commentContainerLayout = requireView().findViewById<FrameLayout>(ViewIds.comment_layout)!!
            commentContainerLayout.visibility = View.GONE
            return true
        } else {
            // Changes plus an empty first row blank the chain's rows and then save. Changes with
            // an unfinished chain ask via the dialog. Any other changes are saved. With no changes
            // the fragment just returns.
            val terminatingJump = isTemplateComplete(this.rowIds)
            val changesExist = hasChanges()
            if (changesExist && isCurrentRowEmpty(true)) {
                saveExistingItems(this.rowIds)
                saveChanges()
                returnToHost()
            } else if (changesExist && !terminatingJump) {
                showDocumentationDialog()
            } else if (changesExist) {
                saveChanges()
                returnToHost()
            } else {
                returnToHost()
            }
            return true
        }
    }

    /**
     * Passes each listed row's working item, where one exists, to saveItem with rowItems as the
     * list; rows without an item are ignored.
     */
    private fun saveExistingItems(rowIds: List<String>) {
        for (rowId in rowIds) {
            val item = ItemEntity.itemWithRowID(rowItems, rowId)
            if (item != null) {
                val rowDef = flowsheetsSession.getRowDef(rowId, currentColumnKey)
                saveItem(item, rowDef, rowItems)
            }
        }
    }

    /**
     * Calls createOrUpdateItem for the given item and list with an empty value and comment, not
     * significant and not abnormal.
     */
    private fun saveItem(item: ItemEntity?, row: RowEntity, rowItems: List<ItemEntity>) {
        val column = flowsheetsSession.getColumn(currentColumnKey)
        DataEntryFragment.createOrUpdateItem(item, rowItems, row, column, "", "", false, false, flowsheetsSession, context, haikuApplication.localeSettings, false, epicSettings, false)
    }

    /**
     * A count mismatch between working and stored items is enough to return true; otherwise each
     * working item is compared with the stored item of the same key. For example, 3 working items
     * against 2 stored ones return true without comparing any values.
     */
    private fun hasChanges(): Boolean {
        val column = flowsheetsSession.getColumn(currentColumnKey)
        val columnItems = column.itemEntities
        if (rowItems.size != columnItems.size) {
            return true
        } else {
            rowItems.forEach {
                val rowDef = flowsheetsSession.getRowDef(it.key, currentColumnKey)
                val columnItem = ItemEntity.itemWithRowID(
                    columnItems,
                    it.key
                )
                if (DataEntryFragment.isItemChanged(
                        it.value,
                        columnItem,
                        rowDef,
                        column,
                        it.comment,
                        it.isSignificant,
                        null,
                        flowsheetsSession,
                        context,
                        haikuApplication.localeSettings
                    )
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Leaving only asks the host to refresh its rows, so any saving must be done before this call.
     */
    private fun returnToHost() {
        this.fragmentHost.refreshRows()
    }

    /**
     * A non-cancelable prompt naming the group; because this fragment is set as its target, the
     * answer comes back to onActivityResult under DOCUMENT_ALERT_DIALOG_REQUEST_CODE.
     */
    private fun showDocumentationDialog() {
        val alertDialog = MessageDialog()
        var formattedTitle = getString(FlowsheetsStrings.fs_simple_incomplete_group_documentation)
        formattedTitle = String.format(
            formattedTitle,
            (flowsheetsSession.groups[groupIndex] as FlowsheetGroupEntity?)!!.displayName
        )
        val arguments = MessageDialog.buildArguments(
            formattedTitle,
            getString(FlowsheetsStrings.fs_simple_documentation_dialog_title),
            getString(FlowsheetsStrings.fs_simple_documentation_dialog_positive),
            getString(FlowsheetsStrings.fs_simple_documentation_dialog_negative),
            false
        )
        alertDialog.setArguments(arguments)
        alertDialog.isCancelable = false
        alertDialog.setTargetFragment(this, DOCUMENT_ALERT_DIALOG_REQUEST_CODE)
        val fragmentManager = this.fragmentManager
        // With no fragment manager no dialog appears, and the back press is still consumed.
        if (fragmentManager != null) {
            alertDialog.show(fragmentManager, MessageDialog::class.java.name)
        }
    }

    /**
     * Read through the host on every access, so it works only while fragmentHost is available.
     */
    val flowsheetsSession: FlowsheetsSession
        get() {
            val fragmentHost = fragmentHost
            return fragmentHost.fsSession
        }

    fun getGroupIndex() = groupIndex

    companion object {
        /**
         * Bundle keys for the arguments and saved state; restored values are read back under these
         * exact strings, so each must stay distinct and unchanged.
         */
        private const val GROUP_INDEX_KEY = "com.brivitra.clinical.simpleflowsheets.GROUP_INDEX"
        private const val CURRENT_COLUMN_KEY =
            "com.brivitra.clinical.simpleflowsheets.DATA_ENTRY_CURRENT_COLUMN"
        private const val CURRENT_PAGE_INDEX_KEY =
            "com.brivitra.clinical.simpleflowsheets.CURRENT_PAGE_INDEX_KEY"
        private const val IS_SHOWING_COMMENT_SCREEN_KEY =
            "com.brivitra.clinical.simpleflowsheets.IS_SHOWING_COMMENT_SCREEN_KEY"
        private const val CURRENT_ROW_ITEM_ENTITIES_KEY =
            "com.brivitra.clinical.simpleflowsheets.CURRENT_ROW_ITEM_ENTITIES_KEY"
        private const val CURRENT_COMMENT_TAG = "com.brivitra.clinical.flowsheets.CURRENT_COMMENT_TAG"
        /**
         * Request code shared by showDocumentationDialog and onActivityResult.
         */
        private const val DOCUMENT_ALERT_DIALOG_REQUEST_CODE = 31

        /**
         * Builds the bundle that onCreate requires; both values must be set, or onCreate fails.
         */
        fun newArguments(groupIndex: Int, currentColumnKey: String): Bundle {
            val arguments = Bundle()
            arguments.putInt(GROUP_INDEX_KEY, groupIndex)
            arguments.putString(CURRENT_COLUMN_KEY, currentColumnKey)
            return arguments
        }
    }
}
