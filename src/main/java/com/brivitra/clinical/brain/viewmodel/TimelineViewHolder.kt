/*
 * Fills one patient interval cell from an IntervalHeaderViewModel2. The constructor looks up the
 * view references once, and bindView copies the view model's timeline, texts, colors, interval and
 * click handling onto them. Every visibility and clickable flag is set on both branches, so a cell
 * bound again never keeps state from its previous binding.
 */
package com.brivitra.clinical.brain.viewmodel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brivitra.clinical.brain.BrainIds
import com.brivitra.clinical.brain.BrainIntervalLayout
import com.brivitra.clinical.brain.model.ShiftWorklist
import com.brivitra.clinical.brain.view.TimelineView

/**
 * Binds an [IntervalHeaderViewModel2] to a single patient interval cell.
 */
class TimelineViewHolder(view: View) : CellBinding<IntervalHeaderViewModel2>(view) {

    /** The custom view that renders the timeline */
    private val timelineView: TimelineView = view.findViewById(BrainIds.single_patient_time_view)!!

    /** The layout displaying the interval of the cell */
    private val intervalLayout: BrainIntervalLayout = view.findViewById(BrainIds.single_patient_interval_cell_interval_layout)!!

    /** The chevron icon, rotated by the start time setting and shown only when the cell is clickable */
    private val chevronImage: ImageView = view.findViewById(BrainIds.single_patient_interval_cell_chevron)!!

    /** The dash is shown when there are no events */
    private val emDashTextView: TextView = view.findViewById(BrainIds.single_patient_interval_cell_em_dash_text_view)!!

    /** The view that receives the click actions of the cell */
    private val selectableBackgroundView: View = view.findViewById(BrainIds.single_patient_interval_cell_selectable_background_view)!!

    /** The top event */
    private val topEventTextView: TextView = view.findViewById(BrainIds.single_patient_interval_cell_top_event_text_view)!!

    /** The bottom event */
    private val bottomEventTextView: TextView = view.findViewById(BrainIds.single_patient_interval_cell_bottom_event_text_view)!!

    override fun bindView() {
        CellBindings.bindTimeline(timelineView, viewModel.timelineItem)

        // With showStartTime the chevron is turned upside down (180 degrees); otherwise it keeps
        // its resting orientation.
        chevronImage.rotation = if (viewModel.showStartTime) 180F else 0F

        // Show the em dash instead of the interval layout when there are no events
        intervalLayout.visibility = if(viewModel.noEvents) View.GONE else View.VISIBLE
        emDashTextView.visibility = if(viewModel.noEvents) View.VISIBLE else View.GONE

        // The top line uses textColor with header and the bottom line uses iconColor with detail;
        // both also receive showStartTime.
        TextViewBinder.setTextAndColor(topEventTextView, viewModel.textColor, viewModel.header, viewModel.showStartTime)
        TextViewBinder.setTextAndColor(bottomEventTextView, viewModel.iconColor, viewModel.detail, viewModel.showStartTime)

        // Prior intervals get a summary binding, which ignores expanded; any other interval type
        // is bound as a patient interval with the expanded flag.
        when (val timeSlot = viewModel.timeInterval) {
            is ShiftWorklist -> {
                intervalLayout.bindSummary(timeSlot)
            }
            else -> {
                intervalLayout.bindPatient(viewModel.timeInterval, viewModel.expanded)
            }
        }

        selectableBackgroundView.setOnClickListener(viewModel.clickListener)
        // Clickability is set explicitly because passing a null listener does not clear it. A
        // non-null listener leaves the view clickable, and a null one leaves it not clickable.
        selectableBackgroundView.isClickable = (viewModel.clickListener != null)

        chevronImage.visibility = if(viewModel.clickListener == null) View.GONE else View.VISIBLE
    }
}
