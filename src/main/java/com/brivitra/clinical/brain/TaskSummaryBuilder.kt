/*
 * Turns a task list into one styled block of text: a bold header and optional sub-header, one row
 * per visible task with icons drawn by IconTextSpan, and a bold ellipsis row when tasks were cut
 * off. The constructor does all the work. The list is sorted and trimmed to a weighted budget of
 * about ten rows, and the trimmed list decides the icon size. The init block then appends header,
 * rows and overflow into a single SpannableStringBuilder exposed as summaryText. Linked
 * medications are found by comparing each row with the row before it.
 */
package com.brivitra.clinical.brain

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import com.brivitra.clinical.brain.model.BrainTaskList
import com.brivitra.clinical.brain.model.Medication
import com.brivitra.clinical.brain.model.TaskItem
import com.brivitra.clinical.brain.model.TaskType
import com.brivitra.clinical.brain.model.ScheduleItemSortKt
import com.brivitra.clinical.brain.view.IconTextSpan
import com.brivitra.clinical.brain.view.IndentMarginSpan
import app.core.graphics.ColorUtils

/**
 * [TaskSummaryBuilder] builds a styled summary of tasks.
 */
internal class TaskSummaryBuilder(items: BrainTaskList<TaskItem>, taskType: TaskType?, context: Context) {

    /**
     * Property initializers run in declaration order before the init block, so visibleItems,
     * hasLinkedItems, iconSize and summary must stay above init; moving init above them would
     * reach them uninitialized.
     */
    private val visibleItems = limitItems(items)
    private val hasLinkedItems = hasLinkedItemsIn(visibleItems)

    /**
     * When any visible medication is linked to the one above it, the smaller size is used for
     * every row's icons, not just the linked ones.
     */
    private val iconSize = context.resources.getDimensionPixelSize(if (hasLinkedItems) BrainDimens.iconSmallSize else BrainDimens.iconMediumSize)
    private val summary = SpannableStringBuilder()

    /**
     * Summary formatted and styled with spans.
     */
    val summaryText: SpannableStringBuilder get() = summary

    /**
     * Header count and completion come from the full list, not the trimmed one, so the header can
     * report tasks that have no row.
     */
    init {
        // build header at top of summary
        summary.append(
            buildHeader(
                taskType = taskType,
                context = context,
                taskCount = items.countExcludingLinkedAlternatives(),
                allComplete = items.allComplete
            )
        )
        // iterate through items, append summary item
        visibleItems.forEachIndexed { index, item ->
            summary.append(buildItemText(item, context, index, visibleItems))
        }
        // will include ellipsis if task list contains too many tasks
        if (items.size > visibleItems.size) {
            // Appended only when limitItems dropped rows; the last row carries no newline, so
            // appendOverflow starts with one.
            summary.appendOverflow(context)
        }
    }

    //region SpannableStringBuilder Extensions

    @Suppress("DEPRECATION")
    private fun SpannableStringBuilder.appendWithStyles(charSequence: CharSequence, vararg styleSpans: Any) {
        // Wraps every span as INCLUSIVE_EXCLUSIVE, so callers pass bare span objects.
        val pairs = styleSpans.map{ it to Spanned.SPAN_INCLUSIVE_EXCLUSIVE }.toTypedArray()
        appendSpanned(charSequence, *pairs)
    }

    /**
     * Length is read before and after appending so each span covers exactly the newly appended
     * characters, whatever the builder already held.
     */
    private fun SpannableStringBuilder.appendSpanned(charSequence: CharSequence, vararg spans: Pair<*, Int>) {
        val startIndex = length
        append(charSequence)
        val endIndex = length
        spans.forEach { span -> setSpan(span.first, startIndex, endIndex, span.second) }

    }

    @Suppress("DEPRECATION")
    private fun SpannableStringBuilder.appendOverflow(context: Context) {
        // Puts the ellipsis on its own line, bold and indented like the header.
        appendLine()
        appendWithStyles(
            ". . .",
            StyleSpan(android.graphics.Typeface.BOLD),
            IndentMarginSpan(BrainDimens.indentMargin, context)
        )
    }

    /**
     * Same wrapping as appendWithStyles, but the text is appended as a whole line.
     */
    private fun SpannableStringBuilder.appendStyledText(text: CharSequence, @Suppress("DEPRECATION") vararg styleSpans: Any) {
        val pairs = styleSpans.map{ it to Spanned.SPAN_INCLUSIVE_EXCLUSIVE }.toTypedArray()
        appendSpannedSafely(text, *pairs)
    }

    @Suppress("DEPRECATION")
    private fun SpannableStringBuilder.appendSpannedSafely(text: CharSequence, vararg spans: Pair<*, Int>) {
        val startIndex = length
        // appendln adds a line break after the text, and endIndex is read after it, so the spans
        // also cover that break and each header line stays separate.
        appendLine(text)
        val endIndex = length
        spans.forEach { span -> setSpan(span.first, startIndex, endIndex, span.second) }
    }
    //endregion

    //region TaskSummaryBuilder

    /**
     * Build item text
     */
    private fun buildItemText(item: TaskItem, context: Context, index: Int, list: List<TaskItem>): CharSequence {
        val result = SpannableStringBuilder()

        val isFirst = index == 0
        // Every row but the last ends in a newline; with three rows, indexes 0 and 1 get "\n" and
        // index 2 gets none, leaving no blank line at the end.
        val spacer = if (index == list.size - 1) "" else "\n"

        val time = MedicationIconsKt.getStartDateTimeFormatted(item, context)
        // time2 is the previous row, null for the first, and is used only to choose the linked
        // trailing icon.
        val time2 = itemAt(list, index)

        val leadingIcon = buildLeadingIcon(item, context)
        val trailingIcon = buildTrailingIcon(item, context, time2)
        val padding = buildItemPadding(context, isFirst)
        // Row text is the formatted start time, three spaces, then the title.
        val value = time + "   " + MedicationIconsKt.getTitle(item) + spacer
        // IconTextSpan is exclusive at both ends so it stays on this row's text, while the whole
        // row, newline included, is drawn at 90% size.
        result.appendSpanned(
            value,
            IconTextSpan(leadingIcon, padding, iconSize, trailingIcon)
                    to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            RelativeSizeSpan(0.9f) to Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return result
    }

    /**
     * Build trailing icon shown when items are linked, no drawable is provided
     * when items are not linked.
     */
    private fun buildTrailingIcon(item: TaskItem, context: Context, time2: TaskItem?): Drawable? {
        // No trailing icon unless this row and the row above are both Medication; the previous row
        // is passed first to getLinkedDividerIconRes.
        val icon = getLinkedIconRes(item, time2) ?: return null
        // The link icon turns urgent only when both linked rows are urgent; a single urgent row
        // keeps the active color.
        val tint = if (isUrgent(item) && isUrgent(time2)) {
            ColorUtils.getThemeColor(context, BrainAttrs.colorUrgent)
        } else {
            ContextCompat.getColor(context, BrainColors.colorIconActive)
        }
        val drawable = ContextCompat.getDrawable(context, icon) ?: return null
        // mutate() gives this drawable its own state so the color filter does not tint other
        // drawables loaded from the same resource.
        drawable.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    private fun getLinkedIconRes(item: TaskItem?, item2: TaskItem?): Int? {
        if (item !is Medication || item2 !is Medication) return null
        return MedicationIconsKt.getLinkedDividerIconRes(item2, item)
    }

    /**
     * Build leading icon shown before item text. No drawable is provided if item
     * should not show icon.
     */
    private fun buildLeadingIcon(item: TaskItem, context: Context): Drawable? {
        // Returns null when getIconRes gives no resource or the drawable cannot be loaded, and the
        // row then has no leading icon.
        val icon = MedicationIconsKt.getIconRes(item) ?: return null
        val tint = if (isUrgent(item)) {
            ColorUtils.getThemeColor(context, BrainAttrs.colorUrgent)
        } else {
            ContextCompat.getColor(context, BrainColors.colorIconActive)
        }
        val drawable = ContextCompat.getDrawable(context, icon) ?: return null
        drawable.mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    /**
     * Null counts as not urgent, and a high-priority task stops being urgent once complete.
     */
    private fun isUrgent(linkedItem: TaskItem?): Boolean = linkedItem != null && linkedItem.isHighPriority && !linkedItem.isComplete

    /**
     * Equal padding on all four sides; the first row also gets indentMargin added to its top to
     * set it apart from the header.
     */
    private fun buildItemPadding(context: Context, isFirst: Boolean) = context.resources.getDimensionPixelSize(BrainDimens.padding).let {
        val resultPadding = Rect(it, it, it, it)
        if (isFirst) {
            resultPadding.top += context.resources.getDimensionPixelSize(BrainDimens.indentMargin)
        }
        resultPadding
    }

    /**
     * Build task summary header text
     */
    private fun buildHeader(taskType: TaskType?, context: Context, taskCount: Int, allComplete: Boolean): CharSequence {
        // Only these four task types get a sub-header; any other type or null leaves headerResId
        // null and the header stands alone.
        val headerResId = when (taskType) {
            TaskType.WorkList -> BrainStrings.taskCommentsHeader
            TaskType.Administration -> BrainStrings.taskMedicationsHeader
            TaskType.Flowsheets -> BrainStrings.taskVitalsHeader
            TaskType.Lab -> BrainStrings.taskLabsHeader
            else -> null
        }
        val result = SpannableStringBuilder()
        // Checked in order: an empty list gets the noTasks string, a complete list gets
        // taskAllCompleteHeader, and any other list gets taskAllRemainingHeader with the count.
        val header = when {
            taskCount == 0 -> context.resources.getString(BrainStrings.noTasks)
            allComplete -> context.resources.getString(BrainStrings.taskAllCompleteHeader)
            else -> context.resources.getString(BrainStrings.taskAllRemainingHeader, taskCount)
        }
        // The header is drawn at 1.1 times size and the sub-header at 0.9, both bold and indented
        // through getSummarySpans.
        result.appendStyledText(header, *getSummarySpans(1.1f, context))
        headerResId?.let { resId ->
            val subHeader = context.getString(resId, taskCount)
            result.appendStyledText(subHeader, *getSummarySpans(0.9f, context))
        }
        return result
    }

    /**
     * Builds fresh span objects on every call; reusing one instance for both lines would move it
     * rather than apply it twice.
     */
    private fun getSummarySpans(factor: Float, context: Context): Array<Any> = arrayOf(
        StyleSpan(android.graphics.Typeface.BOLD),
        RelativeSizeSpan(factor),
        IndentMarginSpan(BrainDimens.indentMargin, context)
    )

    /**
     * Limit TaskItem list size, but take into account linked medications
     */
    private fun limitItems(items: BrainTaskList<TaskItem>): BrainTaskList<TaskItem> {
        // The result of sortItems is not reassigned, so rows follow whatever order that call
        // leaves in items.
        ScheduleItemSortKt.sortItems(items)
        val limitedItems = BrainTaskList<TaskItem>()

        // Linked medications weigh 1.5 rows and others 1.0, and an item is added before the check,
        // so the item that reaches the limit is kept. Example: five linked medications make 7.5,
        // then two plain items give 8.5 and 9.5, whose ceiling is 10, so seven items are kept.
        var totalItemCount: Double = 0.0
        for (item in items) {
            totalItemCount += if (item is Medication && MedicationIconsKt.isLinked(item)) 1.5 else 1.0
            limitedItems.add(item)
            // stop once the weighted count reaches ten rows
            if (Math.ceil(totalItemCount).toInt() >= 10) break
        }
        return limitedItems
    }

    private fun hasLinkedItemsIn(items: BrainTaskList<TaskItem>): Boolean {
        // Each item is compared only with its predecessor, so the first never matches; a pair
        // counts when both are Medication and isLinkedWith holds.
        val linkedItems = items.filterIndexed { index, taskItem ->
            val item2 = itemAt(items, index)
            taskItem is Medication
                    && item2 is Medication
                    && MedicationIconsKt.isLinkedWith(taskItem, item2)
        }
        return linkedItems.isNotEmpty()
    }

    /**
     * Returns the element before index, and null for index 0 because getOrNull(-1) is null.
     */
    private fun <T> itemAt(list: List<T>, index: Int): T? = list.getOrNull(index - 1)
}
//endregion
