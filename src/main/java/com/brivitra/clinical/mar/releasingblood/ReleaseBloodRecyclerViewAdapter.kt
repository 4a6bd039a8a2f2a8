/*
 * Shows releasable blood orders as a list grouped under sticky section headers. A section index is
 * turned into a title by a reverse lookup in `_tableSections`, and that title selects the
 * section's orders from `_orderTypeBreakdown`. Each row shows order details and its special
 * requirements, plus minus/plus controls. The controls change `ordersToRelease` directly on the
 * shared `ReleasableBloodOrder` and report every change to the `ReleasingBloodDialogFragment`.
 * They appear only for active orders when the MAR session is not read-only.
 */
package com.brivitra.clinical.mar.releasingblood

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.clinical.mar.AdminTimeColors
import com.brivitra.clinical.mar.DimenRes
import com.brivitra.clinical.mar.MarIds
import com.brivitra.clinical.mar.MarLayouts
import com.brivitra.clinical.mar.MarStrings
import com.brivitra.clinical.mar.medlist.MedListFragment
import com.brivitra.clinical.mar.releasingblood.ReleaseBloodRecyclerViewAdapter.BloodOrderViewHolder
import com.brivitra.clinical.mar.releasingblood.ReleaseBloodRecyclerViewAdapter.ReleaseBloodHeaderViewHolder
import com.brivitra.haiku.android.infrastructure.DateFormatter
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderAdapter

/**
 * `_tableSections` maps each section title to its section index, so its values must be unique and
 * run from 0 to size minus 1 for every section to resolve.
 */
class ReleaseBloodRecyclerViewAdapter(
        private val _orderTypeBreakdown: HashMap<String, ArrayList<ReleasableBloodOrder>>,
        private val _tableSections: HashMap<String, Int>,
        private val _localizer: DateFormatter,
        private val _parent: ReleasingBloodDialogFragment) :
        StickyHeaderAdapter<ReleaseBloodHeaderViewHolder, BloodOrderViewHolder>() {

    /**
     * This is the only row view type, and `onCreateRowViewHolder` throws for any other value.
     */
    private val cellType = 1

    /**
     * Scans every entry for one whose value equals `position`, so each lookup is linear in the
     * number of sections. With {"Plasma"→0, "Red Cells"→1}, position 1 gives "Red Cells". If no
     * title has that index, `!!` throws NullPointerException. If two titles share an index, the
     * first one in HashMap iteration order wins.
     */
    private fun getSectionName(position: Int, map: HashMap<String,Int>): String {
        val map = map.filterValues { it == position }
        return map.keys.elementAtOrNull(0)!!
    }

    override fun getRowViewType(sectionIndex: Int, rowIndex: Int): Int = cellType

    override fun getRowCount(sectionIndex: Int): Int {
        val sectionTitle = getSectionName(sectionIndex, _tableSections)
        // A title with no entry in `_orderTypeBreakdown` gives a section with zero rows, so it
        // shows only its header.
        return _orderTypeBreakdown[sectionTitle]?.size ?: 0
    }

    /**
     * The section count comes from the titles map, not from the breakdown map.
     */
    override fun getSectionCount(): Int = _tableSections.size

    override fun onBindHeaderViewHolder(holder: ReleaseBloodHeaderViewHolder?, position: Int) {
        val headerName = getSectionName(position, _tableSections)
        holder?.headerTitle?.text = headerName
    }

    override fun onBindRowViewHolder(holder: BloodOrderViewHolder?, sectionIndex: Int, rowIndex: Int) {
        val headerName = getSectionName(sectionIndex, _tableSections)
        val typeData = _orderTypeBreakdown[headerName]
        if (holder != null) {
            // `typeData!!` cannot fail here, because `getRowCount` returns 0 when the title is
            // absent, so no rows are requested for it.
            val cellData: ReleasableBloodOrder = typeData!![rowIndex]

            holder.bind(cellData, _localizer)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): ReleaseBloodHeaderViewHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(MarLayouts.releaseBloodHeaderLayout, parent, false)

        return ReleaseBloodHeaderViewHolder(view)
    }

    override fun onCreateRowViewHolder(parent: ViewGroup?, viewType: Int): BloodOrderViewHolder {
        return when(viewType) {
            cellType -> {
                val view = LayoutInflater.from(parent?.context)
                        .inflate(MarLayouts.releaseBloodRowLayout, parent, false)
                // The dialog fragment is handed to every row so that plus/minus presses can update
                // the fragment's release totals.
                BloodOrderViewHolder(view, _parent)
            }
            else -> throw IllegalStateException("Unknown cell type in ReleaseBloodRecyclerViewAdapter.onCreateViewHolderForRow")
        }
    }

    class ReleaseBloodHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerTitle: TextView = itemView.findViewById(MarIds.releaseBloodGroupHeaderTitle)!!
    }

    class BloodOrderViewHolder(private val _cellView: View,
                               private val _parent: ReleasingBloodDialogFragment) :
            RecyclerView.ViewHolder(_cellView) {

        /**
         * This is assigned in `bind` before any refresh or listener uses it. Because holders are
         * recycled, it always refers to the order bound most recently.
         */
        private lateinit var _bloodOrderData: ReleasableBloodOrder

        /**
         * The order object itself is changed, so the count survives scrolling and rebinding. The
         * buttons are refreshed before the parent is told, and a null `orderID` throws.
         */
        private fun incrementOrders() {
            _bloodOrderData.ordersToRelease++
            refreshButtons()
            _parent.incrementRelease(_bloodOrderData.orderID!!)
        }

        private fun bindSpecialRequirements() {
            val specialRequirementsLayout = _cellView.findViewById<LinearLayout>(MarIds.bloodOrderSpecialRequirements)!!
            // Clearing is required because a recycled holder still holds the previous order's
            // question and requirement views, which would otherwise pile up.
            specialRequirementsLayout.removeAllViews()
            val context = _cellView.context
            // A null `orderQuestions` throws. `orderAnswers` is read at the same index, so it must
            // be non-null and at least as long as the questions list.
            for (i in _bloodOrderData.orderQuestions?.indices!!) {
                val orderQuestion = TextView(context)
                val orderAnswer = TextView(context)
                orderQuestion.text = context.getString(MarStrings.orderQuestionFormat, _bloodOrderData.orderQuestions!![i])
                orderAnswer.text = context.getString(MarStrings.orderAnswerFormat, _bloodOrderData.orderAnswers!![i])
                // The bottom padding on each answer separates one question/answer pair from the
                // next.
                orderAnswer.setPadding(0, 0, 0, context.resources.getDimensionPixelSize(DimenRes.IndentPaddingRes))

                specialRequirementsLayout.addView(orderQuestion)
                specialRequirementsLayout.addView(orderAnswer)
            }
            // A null `specialRequirements` throws. An empty list adds neither the header nor any
            // items.
            if (_bloodOrderData.specialRequirements?.size!! > 0) {
                val requirementsHeader = TextView(context)
                TextViewCompat.setTextAppearance(requirementsHeader, AdminTimeColors.requirementHeaderStyle)
                requirementsHeader.text = context.getString(MarStrings.specialRequirementsLabel)
                specialRequirementsLayout.addView(requirementsHeader)
                for (requirementItem in _bloodOrderData.specialRequirements!!) {
                    val requirement = TextView(context)
                    TextViewCompat.setTextAppearance(requirement, AdminTimeColors.requirementItemStyle)
                    requirement.text = requirementItem
                    specialRequirementsLayout.addView(requirement)
                }
            }
        }

        /**
         * The count text is hidden or shown together with the buttons.
         */
        private fun setButtonsVisibility(visibilityMode: Int) {
            _cellView.findViewById<Button>(MarIds.bloodPlusButton)!!.visibility = visibilityMode
            _cellView.findViewById<Button>(MarIds.bloodMinusButton)!!.visibility = visibilityMode
            _cellView.findViewById<TextView>(MarIds.bloodOrderCount)!!.visibility = visibilityMode
        }

        private fun decrementOrders() {
            _bloodOrderData.ordersToRelease--
            refreshButtons()
            _parent.decrementRelease(_bloodOrderData.orderID!!)
        }

        private fun refreshButtons() {
            updateMinusButton()
            updatePlusButton()
            updateCountText()
        }

        private fun updateMinusButton() {
            // Minus is disabled at zero, so the buttons can never push the count below zero.
            if (_bloodOrderData.ordersToRelease > 0) {
                _cellView.findViewById<Button>(MarIds.bloodMinusButton)!!.isEnabled = true
                _cellView.findViewById<Button>(MarIds.bloodMinusButton)!!.alpha = 1f
            }
            else {
                _cellView.findViewById<Button>(MarIds.bloodMinusButton)!!.isEnabled = false
                _cellView.findViewById<Button>(MarIds.bloodMinusButton)!!.alpha = 0.5f
            }
        }

        private fun updateCountText() {
            _cellView.findViewById<TextView>(MarIds.bloodOrderCount)!!.text = _bloodOrderData.ordersToRelease.toString()
        }

        private fun updatePlusButton() {
            // The upper bound is the number of units still unreleased. For example, with
            // `totalUnits` 4 and `unitsReleased` 1, plus stays enabled while the count is below 3,
            // so 3 is the most that can be selected.
            if (_bloodOrderData.ordersToRelease < _bloodOrderData.totalUnits - _bloodOrderData.unitsReleased) {
                _cellView.findViewById<Button>(MarIds.bloodPlusButton)!!.isEnabled = true
                _cellView.findViewById<Button>(MarIds.bloodPlusButton)!!.alpha = 1f
            }
            else {
                _cellView.findViewById<Button>(MarIds.bloodPlusButton)!!.isEnabled = false
                _cellView.findViewById<Button>(MarIds.bloodPlusButton)!!.alpha = 0.5f
            }
        }

        @SuppressLint("ResourceAsColor")
        fun bind(bloodOrderData: ReleasableBloodOrder, localizer: DateFormatter) {
            this._bloodOrderData = bloodOrderData

            val orderName =  when {
                // An inactive reason is put in front of the name, so "Discontinued" and "RBC"
                // become "(Discontinued) RBC".
                !_bloodOrderData.inactiveReason.isNullOrEmpty() -> "(${_bloodOrderData.inactiveReason}) ".plus(_bloodOrderData.orderName)
                else -> _bloodOrderData.orderName
            }

            _cellView.findViewById<TextView>(MarIds.bloodOrderName)!!.text = orderName
            _cellView.findViewById<TextView>(MarIds.bloodReleasedString)!!.text = bloodOrderData.releaseString
            _cellView.findViewById<TextView>(MarIds.bloodOrderedDatetime)!!.text = localizer.formatDateTime(bloodOrderData.timeOrdered)

            // The cast assumes this dialog is hosted by a `MedListFragment`. Any other parent, or
            // none, throws ClassCastException.
            val medListFrag = _parent.parentFragment as MedListFragment

            when {
                _bloodOrderData.inactiveReason.isNullOrEmpty()
                        && !medListFrag.session.isMARReadOnly ->
                {
                    // show buttons, and only enable them if this is not read only
                    //either of these actions updates buttons
                    refreshButtons()
                    // Listeners are set again on every bind, replacing those from the order this
                    // holder showed before.
                    _cellView.findViewById<Button>(MarIds.bloodMinusButton)!!.setOnClickListener {
                        decrementOrders()
                    }
                    _cellView.findViewById<Button>(MarIds.bloodPlusButton)!!.setOnClickListener {
                        incrementOrders()
                    }
                    setButtonsVisibility(View.VISIBLE)
                }
                else -> setButtonsVisibility(View.GONE)
            }
            // Special requirements are rebuilt in both branches, so read-only and inactive rows
            // still list them.
            bindSpecialRequirements()
        }
    }
}
