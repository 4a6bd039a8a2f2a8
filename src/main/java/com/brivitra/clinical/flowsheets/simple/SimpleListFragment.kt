/*
 * Presents one flowsheet row as a pick list of choices, as one page in a sequence hosted by
 * SimpleGroupFragment. The arguments from createArguments give the row id, column key and page
 * position. onViewCreated gets the row's ItemEntity from the host and its RowEntity definition
 * from the session, wires the list, comment, significant and row-info controls, and restores
 * stored selections. Each list tap toggles the adapter's selection, reports the selected positions
 * to the host and refreshes the chevrons. The comment and the significant flag are read and
 * written directly on the shared ItemEntity.
 */
package com.brivitra.clinical.flowsheets.simple

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2
import com.brivitra.clinical.flowsheets.FlowsheetsStrings
import com.brivitra.clinical.flowsheets.ColorRes
import com.brivitra.clinical.flowsheets.LayoutIds2
import com.brivitra.clinical.flowsheets.ViewIds
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup
import com.brivitra.haiku.android.text.TooltipBuilder
import com.brivitra.haiku.resources.flowsheets.ItemEntity
import com.brivitra.haiku.resources.flowsheets.RowEntity

internal class SimpleListFragment : BaseFragment<Any, SimpleGroupFragment>() {

    private lateinit var rowId: String
    private lateinit var columnKey: String
    /**
     * Zero-based index of this page among the host's rowIds; it drives both chevrons and the
     * next/last label.
     */
    private var position: Int = 0

    private lateinit var rowEntity: RowEntity
    /**
     * Set in onViewCreated and then asserted non-null by every handler, so no handler may run
     * before the view is created.
     */
    private var itemEntity: ItemEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rowId = arguments!!.getString(ROW_ITEM)!!
        columnKey = arguments!!.getString(COLUMN_KEY)!!
        position = arguments!!.getInt(POSITION_KEY)
        arguments!!.getInt(NUM_OF_FRAGS_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds2.fragment_simple_list, container, false).apply {
            setContentView(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val host = fragmentHost
        // This must run before updateCommentIcon and restoreSelectedChoices, which both
        // dereference itemEntity.
        itemEntity = host.getOrCreateItem(rowId)

        rowEntity = session.getRowDef(rowId, columnKey)

        requireView().findViewById<TextView>(ViewIds.row_name)!!.text = rowEntity.abbreviation

        // Multi-select rows let several items stay checked and get a decorated row name;
        // single-select rows keep one choice.
        if (rowEntity.multiSelect) {
            requireView().findViewById<ListView>(ViewIds.list_choices)!!.choiceMode = ListView.CHOICE_MODE_MULTIPLE
            requireView().findViewById<TextView>(ViewIds.row_name)!!.text = getString(FlowsheetsStrings.multi_select_row_name, requireView().findViewById<TextView>(ViewIds.row_name)!!.text.toString())
        } else {
            requireView().findViewById<ListView>(ViewIds.list_choices)!!.choiceMode = ListView.CHOICE_MODE_SINGLE
        }

        // The adapter must be in place before restoreSelectedChoices and updateChevrons, which
        // both cast the list's adapter to CustomListPickerAdapter.
        requireView().findViewById<ListView>(ViewIds.list_choices)!!.adapter = CustomListPickerAdapter(context!!, rowEntity.listItems, rowEntity.multiSelect)
        requireView().findViewById<ListView>(ViewIds.list_choices)!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            onChoiceSelected(position)

            val listPickerAdapter = requireView().findViewById<ListView>(ViewIds.list_choices)!!.adapter!! as CustomListPickerAdapter
            // Only multi-select rows refresh the chevrons here, so whether the right chevron shows
            // tracks whether any choice is still selected.
            if (rowEntity.multiSelect) {
                updateChevrons()
            }
            fragmentHost.onCustomListSelected(this@SimpleListFragment.rowId, listPickerAdapter.selectedPositions, this@SimpleListFragment.position)

            updateRightChevronText()
        }

        updateCommentIcon()

        requireView().findViewById<ImageView>(ViewIds.comment_icon)!!.setOnClickListener {
            val comment = itemEntity!!.comment
            fragmentHost.showCommentEditor(comment)
        }

        val rushId = ViewIds.significant_icon
        // mutate() gives this view its own copy of the drawable, so the color filters applied in
        // updateSignificantIcon do not spread to other users of the same resource.
        requireView().findViewById<ImageView>(rushId)!!.background = context!!.resources.getDrawable(FlowsheetResourceIds2.significant_icon_background).mutate()
        updateSignificantIcon()
        // Each tap flips the flag on the shared ItemEntity and then repaints the icon to match.
        requireView().findViewById<ImageView>(rushId)!!.setOnClickListener {
            val significant = itemEntity!!.isSignificant
            itemEntity!!.isSignificant = !significant
            updateSignificantIcon()
        }

        val rushTooltip = TooltipBuilder()
        rushTooltip.setText(context!!.getString(FlowsheetsStrings.significant_tooltip))
        RoverToolTipViewGroup.attachToolTip(requireView().findViewById<ImageView>(rushId)!!, rushTooltip)

        val selId = ViewIds.row_info_icon
        requireView().findViewById<ImageView>(selId)!!.setOnClickListener {
            val row = itemEntity!!.key
            fragmentHost.openRowDetail(row)
        }
        val selTooltip = TooltipBuilder()
        selTooltip.setText(context!!.getString(FlowsheetsStrings.row_info_tooltip))
        RoverToolTipViewGroup.attachToolTip(requireView().findViewById<ImageView>(selId)!!, selTooltip)

        // Stored choices are re-applied after all listeners are set, and before updateChevrons, so
        // that the right chevron reflects the restored selection.
        restoreSelectedChoices()

        updateChevrons()
        updateRightChevronText()
    }

    private fun onChoiceSelected(position: Int) {
        setChoiceChecked(position)
    }

    private fun setChoiceChecked(position: Int) {
        val listPickerAdapter = requireView().findViewById<ListView>(ViewIds.list_choices)!!.adapter!! as CustomListPickerAdapter
        listPickerAdapter.toggleSelection(position, rowEntity.multiSelect)
    }

    /**
     * An empty or null comment shows the empty icon with an "add comment" tooltip and is
     * normalized to an empty string. Otherwise the filled icon is shown with the comment text
     * itself as its tooltip.
     */
    private fun updateCommentIcon() {
        val tooltipBuilder = TooltipBuilder()
        if (TextUtils.isEmpty(itemEntity!!.comment)) {
            tooltipBuilder.setText(context!!.getString(FlowsheetsStrings.add_comment))
            requireView().findViewById<ImageView>(ViewIds.comment_icon)!!.setImageResource(FlowsheetResourceIds2.comment_empty_icon)
            itemEntity!!.comment = ""
        } else {
            tooltipBuilder.setText(itemEntity!!.comment)
            requireView().findViewById<ImageView>(ViewIds.comment_icon)!!.setImageResource(FlowsheetResourceIds2.comment_filled_icon)
        }

        RoverToolTipViewGroup.attachToolTip(requireView().findViewById<ImageView>(ViewIds.comment_icon)!!, tooltipBuilder)
    }

    /**
     * The stored value is a semicolon-separated list of item value strings. For example, "A;C"
     * splits into "A" and "C", and each one is matched against listItems by valueString. Only the
     * first matching index is passed to setChoiceChecked. A null value is first turned into an
     * empty string, which becomes a single empty token.
     */
    private fun restoreSelectedChoices() {
        if (itemEntity!!.value == null) {
            itemEntity!!.value = ""
        }
        val splitSelection = itemEntity!!.value.split(";")
        for (choiceValueIn in splitSelection) {
            for (i in 0 until rowEntity.listItems.size) {
                if (choiceValueIn == rowEntity.listItems[i].valueString) {
                    setChoiceChecked(i)
                    break
                }
            }
        }
    }

    /**
     * The two states swap colors. When the row is significant, the background is white and the
     * icon is tinted with significant_color. When it is not, the background takes that color and
     * the icon is white.
     */
    private fun updateSignificantIcon() {
        val isSig = itemEntity!!.isSignificant
        val imageView = requireView().findViewById<ImageView>(ViewIds.significant_icon)!!
        val background = imageView.background
        if (isSig) {
            val thisColor = context!!.resources.getColor(android.R.color.white)
            background.colorFilter = PorterDuffColorFilter(thisColor, PorterDuff.Mode.SRC_ATOP)

            val imageColor = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context!!, ColorRes.significant_color)
            imageView.setColorFilter(PorterDuffColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP))
        } else {
            val thisColor = androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(context!!, ColorRes.significant_color)
            background.colorFilter = PorterDuffColorFilter(thisColor, PorterDuff.Mode.SRC_ATOP)

            val imageColor = context!!.resources.getColor(android.R.color.white)
            imageView.setColorFilter(PorterDuffColorFilter(imageColor, PorterDuff.Mode.SRC_ATOP))
        }
    }

    /**
     * The left chevron shows only when position > 0, so page 0 has no way back; clicking it goes
     * to position - 1. The right chevron shows only while the adapter has a selection and asks the
     * host to advance from this position. Hidden chevrons also lose their click listeners.
     */
    private fun updateChevrons() {
        val listPickerAdapter = requireView().findViewById<ListView>(ViewIds.list_choices)!!.adapter!! as CustomListPickerAdapter

        if (position > 0) {
            requireView().findViewById<LinearLayout>(ViewIds.left_chevron_group)!!.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.left_chevron_group)!!.setOnClickListener {
                fragmentHost.goToPage(position - 1)
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.left_chevron_group)!!.visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.left_chevron_group)!!.setOnClickListener(null)
        }

        if (listPickerAdapter.hasSelection()) {
            requireView().findViewById<LinearLayout>(ViewIds.right_chevron_group)!!.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.right_chevron_group)!!.setOnClickListener {
                fragmentHost.advanceToNext(position)
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.right_chevron_group)!!.visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.right_chevron_group)!!.setOnClickListener(null)
        }
    }

    /**
     * With 3 row ids, pages 0 and 1 get the "next" text, and page 2 (the last index, size - 1)
     * gets the "last" text. A layout without this text view is skipped.
     */
    private fun updateRightChevronText() {
        val textView = view?.findViewById<TextView>(ViewIds.right_chevron_text)
        if (textView != null) {
            if (this.position < fragmentHost.rowIds.size - 1) {
                textView.text = getString(FlowsheetsStrings.right_chevron_next)
            } else {
                textView.text = getString(FlowsheetsStrings.right_chevron_last)
            }
        }
    }

    /**
     * The session is read through the host each time rather than kept in a field.
     */
    private val session: FlowsheetsSession
        get() = fragmentHost.flowsheetsSession

    companion object {
        private const val ROW_ITEM = "com.brivitra.clinical.flowsheets.simple.SimpleListFragment.ROW_ITEM"
        private const val COLUMN_KEY = "com.brivitra.clinical.flowsheets.simple.SimpleListFragment.COLUMN_KEY"
        private const val POSITION_KEY = "com.brivitra.clinical.flowsheets.simple.SimpleListFragment.POSITION_KEY"
        private const val NUM_OF_FRAGS_KEY = "com.brivitra.clinical.flowsheets.simple.SimpleListFragment.NUM_OF_FRAGS_KEY"

        /**
         * Returns a ready fragment rather than a bundle. All four values go into its arguments,
         * and onCreate requires the row id and column key to be present.
         */
        fun createArguments(rowID: String, columnKey: String, position: Int, totalRowCount: Int): SimpleListFragment {
            val name = SimpleListFragment()
            val args = Bundle().apply {
                putString(ROW_ITEM, rowID)
                putString(COLUMN_KEY, columnKey)
                putInt(POSITION_KEY, position)
                putInt(NUM_OF_FRAGS_KEY, totalRowCount)
            }

            name.arguments = args
            return name
        }
    }
}
