/*
 * Draws one task-group badge: an icon, an optional count and a shaped background. The look depends
 * on whether the group is prior, complete, high priority, all pended or plain. The bind methods
 * read counts and flags from a BrainTaskList, pick a drawable and a background, format the count
 * through bindCount, and attach a tooltip built from the same tasks. The child views are inflated
 * once in init and then reused. Each bind sets only the properties its case needs, so reset is
 * expected before a recycled view is bound again.
 */
package com.brivitra.clinical.brain

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.brivitra.clinical.brain.model.BrainTaskList
import com.brivitra.clinical.brain.model.Medication
import com.brivitra.clinical.brain.model.TaskItem
import com.brivitra.clinical.brain.model.TaskType
import com.brivitra.haiku.android.text.ViewUtils

internal class TaskIconView(context: Context) : ConstraintLayout(context) {
	private val strokeWidth = 2
	private val cornerRadius = 20
	private val highPriorityColor = ColorIds.high_priority
	private val smallCornerRadius = 4
	private val completedTextColor = ColorIds.completed_text
	private val completedStrokeColor = ColorIds.completed_stroke
	private val completedColor = ColorIds.completed_background
	private val priorColor = ColorIds.prior_background

	/**
	 * Padding applied on all four sides when the badge is high priority.
	 */
	private val smallSpacing = ViewUtils.dpToPx(this.getContext(), 1)

	/**
	 * The padding the badge had before a high-priority bind replaced it; reset puts it back.
	 */
	private var basePadding: Rect? = null

	// Shown in place of counts of 100 or more
	private val overflowText = "99+"

	private lateinit var icon: ImageView
	private lateinit var text: TextView

	/**
	 * Built anew on every read, so each view gets its own drawable instead of sharing one mutable
	 * instance.
	 */
	private val completedTaskBackground: GradientDrawable
		get() {
			val drawable = GradientDrawable()
			drawable.shape = GradientDrawable.RECTANGLE
			drawable.setStroke(ViewUtils.dpToPx(context, strokeWidth), ContextCompat.getColor(context, completedStrokeColor))
			drawable.cornerRadius = ViewUtils.dpToPx(context, cornerRadius).toFloat()
			drawable.setColor(ContextCompat.getColor(this.getContext(), completedColor))

			return drawable
		}

	/**
	 * Unlike the completed background, this one has no stroke and is only a filled rounded
	 * rectangle.
	 */
	private val priorTaskBackground: GradientDrawable
		get() {
			val drawable = GradientDrawable()
			drawable.shape = GradientDrawable.RECTANGLE

			drawable.cornerRadius = ViewUtils.dpToPx(context, cornerRadius).toFloat()
			drawable.setColor(ContextCompat.getColor(this.getContext(), priorColor))

			return drawable
		}

	init {
		this.inflateViews()
	}

	/**
	 * Counts of 100 or more show the overflow text, so 150 becomes "99+" while 42 stays "42". A
	 * single digit such as 7 gets a 1 dp left margin. Two or more digits drop the margin and, on
	 * Lollipop and later, tighten letter spacing to -0.1. When color is given, one span tints the
	 * whole string.
	 */
	private fun bindCount(textView: TextView, count: Int, color: Int? = null) {
		val countString = if (count < 100) count.toString() else overflowText

		// single-digit counts get a small left margin; longer counts are tightened
		val params = textView.layoutParams as ConstraintLayout.LayoutParams
		if (count < 10) {
			params.leftMargin = ViewUtils.dpToPx(textView.context, 1)

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				textView.letterSpacing = 0f
			}
		} else {
			params.leftMargin = 0

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				textView.letterSpacing = -.1f
			}
		}

		val countText = SpannableString(countString)
		if (color != null) {
			countText.setSpan(ForegroundColorSpan(ContextCompat.getColor(textView.context, color)), 0, countText.length, 0)
		}

		textView.text = countText
	}

	private fun createOvalBackground(color: Int): GradientDrawable {
		val drawable = GradientDrawable()
		drawable.shape = GradientDrawable.OVAL
		drawable.setStroke(ViewUtils.dpToPx(context, strokeWidth), ContextCompat.getColor(context, color))
		drawable.setColor(Color.WHITE)
		return drawable
	}

	private fun createRoundedBackground(color: Int, radius: Int): GradientDrawable {
		val drawable = GradientDrawable()
		drawable.shape = GradientDrawable.RECTANGLE
		drawable.setStroke(ViewUtils.dpToPx(context, strokeWidth), ContextCompat.getColor(context, color))
		drawable.cornerRadius = ViewUtils.dpToPx(context, radius).toFloat()
		drawable.setColor(Color.WHITE)
		return drawable
	}

	private fun inflateViews() {
		val view = inflate(context, LayoutIds.task_icon_view, this)

		icon = view.findViewById<ImageView>(IconIds.task_icon)!!
		text = view.findViewById<TextView>(IconIds.task_count)!!
	}

	/**
	 * Only Administration tasks can be all pended. Every task is cast to Medication, and the
	 * number of pended ones is compared with the size of the incomplete list.
	 */
	private fun isAllPended(taskType: TaskType, tasks: BrainTaskList<TaskItem>): Boolean {
		if (taskType != TaskType.Administration)
			return false

		val isPended = tasks.fold(0) { count, task ->
			if ((task as Medication).isPended)
				count + 1
			else
				count
		}

		return isPended == tasks.incomplete.size
	}

	/**
	 * Restores the defaults that the bind methods change only in some cases, such as the .7 alpha
	 * of a completed badge and the count text, so a reused view keeps nothing from its previous
	 * binding.
	 */
	fun reset() {
		this.visibility = View.GONE
		this.alpha = 1.0F
		basePadding?.let { this.setPadding(it.left, it.top, it.right, it.bottom) }
		basePadding = null
		this.background = null
		this.icon.clearColorFilter()
		this.icon.setImageDrawable(null)
		this.text.visibility = View.GONE
		this.text.text = null
	}

	fun bindPriorTasks(taskType: TaskType, allTasks: BrainTaskList<TaskItem>) {
		if (allTasks.isEmpty()) {
			return
		}

		// The count is shown only when there is more than one primary order; a single order shows
		// just the icon.
		val countText = allTasks.countExcludingLinkedAlternatives()

		if (countText > 1) {
			bindCount(text, countText)

			text.visibility = View.VISIBLE
		}

		val iconRes: Int
		if (isAllPended(taskType, allTasks)) {
			iconRes = DrawableRes.pended_icon
		} else {
			iconRes = taskType.icon
		}

		val iconDrawable = ContextCompat.getDrawable(context, iconRes)
		if (iconDrawable != null) {
			// mutate gives this drawable its own state, so the tint applied here does not spread
			// to other users of the same resource.
			iconDrawable.mutate().setColorFilter(resources.getColor(ColorIds.prior_icon), PorterDuff.Mode.SRC_ATOP)
			icon.setImageDrawable(iconDrawable)
		}

		this.background = this.priorTaskBackground
		this.visibility = View.VISIBLE

		ViewUtilsKt.setRoverToolTip(this, BrainTooltipsKt.buildGroupTooltip(allTasks, taskType, context))
	}

	/**
	 * When positioning is set, a group with no incomplete tasks is still drawn in its completed
	 * state instead of being left hidden.
	 */
	fun bindTasks(taskType: TaskType, allTasks: BrainTaskList<TaskItem>, incompleteTasks: BrainTaskList<TaskItem>, positioning: Boolean) {
		if (allTasks.isEmpty()) {
			return
		}

		if (incompleteTasks.isEmpty() && !positioning) {
			return
		}

		val incompleteCount = incompleteTasks.countExcludingLinkedAlternatives()
		val isComplete = incompleteCount == 0
		val isHighPriority = !incompleteTasks.highPriority.isEmpty() && !isComplete

		// The icon is chosen in this order: complete, then high priority, then all pended, then
		// the plain type icon.
		val iconDrawable: Drawable?

		if (isComplete) {
			iconDrawable = ContextCompat.getDrawable(context, taskType.completeIcon)
		} else if (isHighPriority) {
			iconDrawable = ContextCompat.getDrawable(context, taskType.highPriorityIcon)
		} else if (isAllPended(taskType, allTasks)) {
			iconDrawable = ContextCompat.getDrawable(context, DrawableRes.pended_icon)
		} else {
			iconDrawable = ContextCompat.getDrawable(context, taskType.icon)
		}

		icon.setImageDrawable(iconDrawable)

		// The background follows the same order, except that plain groups pick a shape by count: 3
		// incomplete orders give a rounded rectangle and 1 gives an oval.
		this.background = when {
			isComplete -> this.completedTaskBackground
			isHighPriority -> createRoundedBackground(highPriorityColor, smallCornerRadius)
			incompleteCount > 1 -> this.createRoundedBackground(taskType.color, cornerRadius)
			else -> this.createOvalBackground(taskType.color)
		}

		if (incompleteCount > 1) {
			when {
				isComplete -> bindCount(text, incompleteCount, completedTextColor)
				isHighPriority -> bindCount(text, incompleteCount, highPriorityColor)
				else -> bindCount(text, incompleteCount, taskType.color)
			}

			text.visibility = View.VISIBLE
		}

		if (isComplete) {
			alpha = .7f
		} else if (isHighPriority) {
			basePadding = basePadding ?: Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
			setPadding(smallSpacing, smallSpacing, smallSpacing, smallSpacing)
		}

		visibility = View.VISIBLE

		// A completed group's tooltip lists its completed tasks; otherwise only the incomplete
		// ones are listed.
		val tooltipTasks = if (isComplete) allTasks.completed else incompleteTasks
		ViewUtilsKt.setRoverToolTip(this, BrainTooltipsKt.buildGroupTooltip(tooltipTasks, taskType, context))
	}
}
