/*
 * Shows a top bar with three actions (unacknowledged orders, PRN tasks and add tasks) and keeps
 * their look and clickability in step with a schedule. The init block inflates the layout into
 * this view and caches the child views. setWorkflowRouteContext attaches a click handler to each
 * button that starts a route, and updateBar sets counts, tooltips and enabled states from a
 * BrainSchedule. Enabled state shows through alpha and, for the add button, an image tint. Setting
 * a listener makes a view clickable, so updateBar must run after setWorkflowRouteContext for
 * disabled buttons to stay unclickable.
 */
package com.brivitra.clinical.brain.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.brivitra.clinical.brain.BrainColorIds
import com.brivitra.clinical.brain.BrainColors
import com.brivitra.clinical.brain.BrainIds
import com.brivitra.clinical.brain.BrainLayoutIds
import com.brivitra.clinical.brain.BrainStrings
import com.brivitra.clinical.brain.model.BrainSchedule
import com.brivitra.clinical.brain.model.LoadState
import com.brivitra.clinical.brain.ViewUtilsKt
import com.brivitra.clinical.brain.workflow.AddTaskRouteStep
import com.brivitra.clinical.brain.workflow.PrnTasksRoute
import com.brivitra.clinical.brain.workflow.UnacknowledgedOrdersRoute
import com.brivitra.clinical.brain.workflow.WorkflowRouteContext
import app.core.graphics.ColorUtils

class BrainBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val unacknowledgedOrdersContainerButton: FrameLayout
    private val unacknowledgedOrdersLayout: LinearLayout
    private val unacknowledgedOrdersNumberTextView: TextView
    private val prnTasksContainerButton: FrameLayout
    private val prnTasksTextView: TextView
    private val addTasksButton: ImageButton

    init {
        // Attaching to this view (attachToRoot true) makes the inflated views children of this
        // layout, which is why the findViewById calls below must come after the inflate.
        LayoutInflater.from(context).inflate(BrainLayoutIds.brain_bar_view, this, true)
        unacknowledgedOrdersContainerButton = findViewById<FrameLayout>(BrainIds.unacknowledged_orders_container_button)!!
        unacknowledgedOrdersLayout = findViewById<LinearLayout>(BrainIds.unacknowledged_orders_layout)!!
        findViewById<TextView>(BrainIds.unacknowledged_orders_text_view)
        unacknowledgedOrdersNumberTextView = findViewById<TextView>(BrainIds.unacknowledged_orders_number_text_view)!!
        prnTasksContainerButton = findViewById<FrameLayout>(BrainIds.prn_tasks_container_button)!!
        prnTasksTextView = findViewById<TextView>(BrainIds.prn_tasks_text_view)!!
        addTasksButton = findViewById<ImageButton>(BrainIds.add_tasks_button)!!
    }

    /**
     * Dims an inactive view to 60% alpha and restores full alpha when active. A view becomes
     * clickable only when it is active and setClickable is true, so inner labels passed false are
     * only dimmed while their container button takes the clicks.
     */
    private fun setEnabledState(view: View, isActive: Boolean, setClickable: Boolean) {
        view.isClickable = isActive && setClickable
        view.alpha = if (isActive) 1.0f else 0.6f
    }

    /**
     * Set the color of the button based on whether it's active or INACTIVE
     */
    private fun applyImageTint(view: ImageView, isActive: Boolean) {
        setEnabledState(view, isActive, true)

        // The active tint comes from ColorUtils.getThemeColor with BrainColors, the inactive tint
        // from a color resource through ContextCompat; either becomes a single-color tint list.
        val color = if (isActive) {
            ColorUtils.getThemeColor(view.context, BrainColors.active_icon_tint)
        } else {
            ContextCompat.getColor(view.context, BrainColorIds.inactive_icon_tint)
        }
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }

    fun setWorkflowRouteContext(workflowRouteContext: WorkflowRouteContext) {
        // Each click builds a fresh route on the given context and starts it; calling this again
        // replaces all three listeners.
        unacknowledgedOrdersContainerButton.setOnClickListener {
            UnacknowledgedOrdersRoute(workflowRouteContext).start()
        }
        prnTasksContainerButton.setOnClickListener {
            PrnTasksRoute(workflowRouteContext).start()
        }
        addTasksButton.setOnClickListener {
            AddTaskRouteStep(workflowRouteContext).start()
        }
    }

    /**
     * Update the [BrainBarView] with an up-to-date Top Bar
     */
    fun updateBar(brainSchedule: BrainSchedule?, userRestrictionApplied: Boolean, canEditTimeline: Boolean) {
        // If the schedule doesn't have any records yet or it's in a loading state - disable everything
        if (brainSchedule == null || brainSchedule.loadState == LoadState.Loading) {
            // On this path the buttons and labels are dimmed and the add button gets the inactive
            // tint, but the count badge and tooltips keep whatever the last loaded schedule set.
            setEnabledState(unacknowledgedOrdersContainerButton, false, true)
            setEnabledState(unacknowledgedOrdersLayout, false, false)
            setEnabledState(prnTasksContainerButton, false, true)
            setEnabledState(prnTasksTextView, false, false)
            applyImageTint(addTasksButton, false)
            return
        }

        // For example, 3 unacknowledged orders show the badge with "3", while 0 hides it with GONE
        // so it takes no space.
        if (brainSchedule.unacknowledgedOrders > 0) {
            unacknowledgedOrdersNumberTextView.text = brainSchedule.unacknowledgedOrders.toString()
            unacknowledgedOrdersNumberTextView.visibility = View.VISIBLE
        } else {
            unacknowledgedOrdersNumberTextView.visibility = View.GONE
        }

        val currentContext: Context = context
        val resources = currentContext.resources
        // The tooltip strings take the counts as format arguments; the add tasks tooltip takes
        // none.
        ViewUtilsKt.setRoverToolTip(unacknowledgedOrdersContainerButton, resources.getString(BrainStrings.unacknowledged_orders_tooltip, brainSchedule.unacknowledgedOrders))
        ViewUtilsKt.setRoverToolTip(prnTasksContainerButton, resources.getString(BrainStrings.prn_tasks_tooltip, brainSchedule.countPendingItems))
        ViewUtilsKt.setRoverToolTip(addTasksButton, resources.getString(BrainStrings.add_tasks_tooltip))

        val hasUnacknowledgedOrder = brainSchedule.unacknowledgedOrders > 0
        setEnabledState(unacknowledgedOrdersContainerButton, hasUnacknowledgedOrder, true)
        setEnabledState(unacknowledgedOrdersLayout, hasUnacknowledgedOrder, false)

        val hasPRNTasks = brainSchedule.countPendingItems > 0
        setEnabledState(prnTasksContainerButton, hasPRNTasks, true)
        setEnabledState(prnTasksTextView, hasPRNTasks, false)

        // Add tasks is active only when the timeline can be edited and no user restriction
        // applies; canEditTimeline true with userRestrictionApplied true still gives the inactive
        // tint and no clicks.
        applyImageTint(addTasksButton, canEditTimeline && !userRestrictionApplied)
    }
}
