/*
 * Binds a sorted map of follow-up sections to a sectioned RecyclerView. Manual and ManualRemove
 * sections get rows with positive and negative buttons, and Automatic and Ineligible sections get
 * read-only text rows. The section kind chooses the holder type at create time and the binder at
 * bind time, so both switches must agree. Button taps, and row taps under touch exploration, go
 * through applySelection, which updates the item's selected flag and the row's styling and then
 * tells the weakly held listener.
 */
package com.brivitra.clinical.bpa.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import app.bpa.BpaDimens
import app.bpa.BpaDrawables
import app.bpa.BpaLayouts
import app.bpa.BpaStrings
import com.brivitra.clinical.bpa.services.FollowUpAction
import com.brivitra.clinical.bpa.services.FollowUpItem
import com.brivitra.clinical.bpa.services.TextFollowUpAction
import com.brivitra.haiku.android.infrastructure.view.SectionedRecyclerViewAdapter
import java.lang.ref.WeakReference
import java.util.SortedMap

/**
 * The map's sort order is the display order, so firstKey is the top section. The listener is held
 * weakly, so changes go unreported once it has been collected.
 */
class FollowUpAdapter(private val sections: SortedMap<FollowUpSection, List<FollowUpItem>>, private val delegate: WeakReference<FollowUpListener>, val context: Context) :
    SectionedRecyclerViewAdapter<FollowUpSection?, FollowUpItem?>(
        sections,
        false
    ) {
    interface FollowUpListener {
        fun onFollowUpActionChanged(item: FollowUpAction?)
    }

    override fun bindHeader(holder: RecyclerView.ViewHolder, section: FollowUpSection?) {
        if (holder !is FollowUpActionHeaderViewHolder) {
            throw IllegalArgumentException("holder must be a FollowUpActionHeaderViewHolder")
        } else if (section != null && section.hasHeader) {
            // The first section's header gets no top padding and later headers get the header
            // padding. With sections [A, B], A's header gets 0 and B's gets
            // followup_header_top_padding.
            val space = if ((section == this.sections.firstKey())) 0 else context
                .resources
                .getDimensionPixelSize(BpaDimens.followup_header_top_padding)
            holder.headerView.setPadding(0, space, 0, 0)
            holder.headerView.text = section.kind.getSectionTitle(
                context
            )
            holder.headerView.visibility = View.VISIBLE
        } else {
            // GONE is used rather than INVISIBLE so that a null or header-less section takes up no
            // space.
            holder.headerView.visibility = View.GONE
        }
    }

    override fun createItemViewHolder(
        group: ViewGroup,
        sectionId: FollowUpSection?
    ): RecyclerView.ViewHolder {
        if (sectionId == null) {
            throw IllegalStateException("section must not be null")
        }

        // This when covers every kind without an else. A new kind needs a branch both here and in
        // bindItem.
        return when (sectionId.kind) {
            FollowUpSection.Kind.Manual, FollowUpSection.Kind.ManualRemove -> this.createFollowUpViewHolder(
                group
            )

            FollowUpSection.Kind.Automatic, FollowUpSection.Kind.Ineligible -> this.createTextFollowUpViewHolder(
                group
            )
        }
    }

    override fun bindItem(
        holder: RecyclerView.ViewHolder,
        sectionId: FollowUpSection?,
        item: FollowUpItem?
    ) {
        if (sectionId == null) {
            throw IllegalStateException("section must not be null")
        } else {
            // The item is cast according to the section kind, so an item of the wrong class in a
            // section throws ClassCastException.
            when (sectionId.kind) {
                FollowUpSection.Kind.Manual, FollowUpSection.Kind.ManualRemove -> bindFollowUpAction(
                    holder,
                    sectionId,
                    item as FollowUpAction
                )

                FollowUpSection.Kind.Automatic, FollowUpSection.Kind.Ineligible -> bindTextFollowUpAction(
                    holder,
                    sectionId,
                    item as TextFollowUpAction
                )
            }
        }
    }

    override fun createHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(BpaLayouts.followup_action_header, parent, false)
        return FollowUpActionHeaderViewHolder(v)
    }

    private fun createFollowUpViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(BpaLayouts.followup_action, parent, false)
        val holder = FollowUpActionViewHolder(v)
        return holder
    }

    private fun createTextFollowUpViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(BpaLayouts.text_followup_action, parent, false)
        val holder = TextFollowUpActionViewHolder(v)
        return holder
    }

    private fun bindFollowUpAction(
        holder: RecyclerView.ViewHolder,
        sectionId: FollowUpSection?,
        item: FollowUpAction?
    ) {
        if (holder !is FollowUpActionViewHolder) {
            throw IllegalArgumentException("holder must be a FollowUpActionViewHolder")
        } else if (item == null) {
            throw IllegalStateException("item must not be null")
        } else {
            val removeOnly = sectionId?.kind == FollowUpSection.Kind.ManualRemove
            // getIcon is called once. Its drawable is applied only when it is non-null, and the
            // icon view is hidden otherwise.
            holder.iconView.visibility = if (item.getIcon(context).also {
                    if (it != null) {
                        holder.iconView.setImageDrawable(it)
                    }
                } != null) View.VISIBLE else View.GONE
            holder.titleView.setText(item.displayText)
            if (item.selected) {
                holder.titleView.setTypeface(null as Typeface?, Typeface.BOLD)
            } else {
                holder.titleView.setTypeface(null as Typeface?, Typeface.NORMAL)
            }
            if (!item.detailText.isNullOrBlank()) {
                holder.detailView.visibility = View.VISIBLE
                // Literal backslash-n pairs in the detail text become real line breaks, so the two
                // characters \ and n turn into one newline.
                holder.detailView.text = item.detailText.replace("\\n", "\n")
            } else {
                holder.detailView.visibility = View.GONE
            }
            val disclaimer = item.getDisclaimer(context)
            if (!disclaimer.isBlank()) {
                holder.disclaimerView.visibility = View.VISIBLE
                holder.disclaimerView.text = disclaimer
            } else {
                holder.disclaimerView.visibility = View.GONE
            }
            // removeOnly is passed to both title getters, so ManualRemove rows can label their
            // buttons differently from Manual rows.
            holder.positiveButton.text = item.getPositiveActionTitle(context, removeOnly)
            // Exactly one of the two buttons is marked selected at any time.
            holder.positiveButton.isSelected = item.selected
            // Listeners are set again on every bind so they capture the item now bound, because
            // holders are recycled.
            holder.positiveButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    applySelection(item, true, holder)
                }
            })
            holder.negativeButton.text = item.getNegativeActionTitle(context, removeOnly)
            holder.negativeButton.isSelected = !item.selected
            holder.negativeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    applySelection(item, false, holder)
                }
            })
            // first holds only for the first item of the first section when that section has no
            // header. If the top section has a header, the header takes the zero padding and the
            // item gets the normal item padding. firstOrNull { true } is simply the first element,
            // or null.
            val sectionItems = if (sectionId != null) sections[sectionId] else null
            val first =
                item == sectionItems?.firstOrNull { true } && sectionId == sections.firstKey() && (sectionId == null || !sectionId.hasHeader)
            // The very first item of the list has no top padding when its section shows no header
            val paddingY = if (first) 0 else context.resources
                .getDimensionPixelSize(BpaDimens.followup_item_top_padding)
            // Horizontal padding is the same on both sides, and the bottom padding is always 0.
            holder.itemView
                .setPadding(
                    context.resources
                        .getDimensionPixelSize(BpaDimens.followup_horizontal_padding),
                    paddingY,
                    context.resources
                        .getDimensionPixelSize(BpaDimens.followup_horizontal_padding),
                    0
                )
            // A new delegate is installed on each bind so that its node info reads the current
            // item's state.
            ViewCompat.setAccessibilityDelegate(
                holder.itemView,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View?,
                        info: AccessibilityNodeInfoCompat?
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        val text = if (item.selected) item.getNegativeActionTitle(
                            context,
                            removeOnly
                        ) else item.getPositiveActionTitle(context, removeOnly)
                        // Action id 16 is the click action. Its label names what a tap would do,
                        // which is the negative title when the item is selected and the positive
                        // title otherwise.
                        val clickAction =
                            AccessibilityNodeInfoCompat.AccessibilityActionCompat(16, text)
                        info?.let { it.setContentDescription(item.getContentDescription(context)) }
                        info?.let { it.setSelected(item.selected) }
                        info?.let { it.setClickable(true) }
                        info?.let { it.addAction(clickAction) }
                    }
                }
            )
            // A tap on the row itself toggles the selection only while touch exploration is on.
            // Otherwise only the buttons change the selection.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
                    if (manager != null && manager.isTouchExplorationEnabled) {
                        applySelection(item, !item.selected, holder)
                    }
                }
            })
        }
    }

    private fun bindTextFollowUpAction(
        holder: RecyclerView.ViewHolder,
        sectionId: FollowUpSection?,
        item: TextFollowUpAction?
    ) {
        if (holder !is TextFollowUpActionViewHolder) {
            throw IllegalArgumentException("holder must be a TextFollowUpActionViewHolder")
        } else if (item == null) {
            throw IllegalStateException("item must not be null")
        } else {
            // Only Automatic sections count as overridden, and Ineligible rows never get the check
            // mark.
            val overridden =
                sectionId?.kind == FollowUpSection.Kind.Automatic
            val iconSize =
                context.resources
                    .getDimensionPixelSize(BpaDimens.followup_icon_size)
            // The override label is used when getOverrideLabel returns non-null, and item.label
            // otherwise. The chosen label is inserted into the label format string.
            holder.labelView.text =
                String.format(
                    context.getString(BpaStrings.text_followup_label_format),
                    item.getOverrideLabel(
                        context,
                        overridden
                    ) ?: item.label
                )
            // A missing check mark drawable throws an exception rather than leaving the label
            // without an icon.
            if (overridden) {
                val checkmark =
                    ContextCompat.getDrawable(
                        context,
                        BpaDrawables.check_mark
                    )
                        ?: throw NoSuchElementException("Check mark icon not found")
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds must
                // be set to a square of iconSize first.
                checkmark.setBounds(0, 0, iconSize, iconSize)
                holder.labelView.setCompoundDrawables(
                    checkmark,
                    null,
                    null,
                    null
                )
            } else {
                // The drawables are cleared explicitly because a recycled holder may still show a
                // check mark from an earlier Automatic row.
                holder.labelView.setCompoundDrawables(
                    null,
                    null as Drawable?,
                    null as Drawable?,
                    null as Drawable?
                )
            }
            holder.titleView.text = item.displayText
            // The title icon is sized like the check mark, and it is cleared when the item has no
            // icon so that a recycled holder does not keep a stale one.
            item.getIcon(context)?.also {
                it.setBounds(0, 0, iconSize, iconSize)
                holder.titleView.setCompoundDrawables(
                    it,
                    null as Drawable?,
                    null as Drawable?,
                    null as Drawable?
                )
            } ?: holder.titleView.setCompoundDrawables(
                null as Drawable?,
                null,
                null,
                null
            )
            if (!item.detailText.isNullOrBlank()) {
                holder.detailView.visibility = View.VISIBLE
                holder.detailView.text = item.detailText.replace("\\n", "\n")
            } else {
                holder.detailView.visibility = View.GONE
            }
            // Text rows always get the same top padding, unlike button rows, which drop it for the
            // first row.
            val spacing =
                context.resources
                    .getDimensionPixelSize(BpaDimens.text_followup_top_padding)
            holder.itemView
                .setPadding(
                    context.resources
                        .getDimensionPixelSize(BpaDimens.followup_horizontal_padding),
                    spacing,
                    context.resources
                        .getDimensionPixelSize(BpaDimens.followup_horizontal_padding),
                    0
                )
            // The spoken description depends on overridden, so Automatic and Ineligible rows can
            // be read differently.
            holder.itemView.contentDescription =
                item.getContentDescription(context, overridden)
        }
    }

    /**
     * Updates the model first and then restyles the bound views in place without notifying the
     * adapter. Setting the same value again still notifies the listener.
     */
    private fun applySelection(
        followUpAction: FollowUpAction,
        selected: Boolean,
        followUpActionViewHolder: FollowUpActionViewHolder
    ) {
        followUpAction.selected = selected
        followUpActionViewHolder.titleView.setTypeface(
            null as Typeface?,
            if (selected) Typeface.BOLD else Typeface.NORMAL
        )
        followUpActionViewHolder.positiveButton.isSelected = selected
        followUpActionViewHolder.negativeButton.isSelected = !selected
        // If the listener has been collected, the change stays on the item but nobody is told
        // about it.
        delegate.get()?.onFollowUpActionChanged(followUpAction)
    }
}
