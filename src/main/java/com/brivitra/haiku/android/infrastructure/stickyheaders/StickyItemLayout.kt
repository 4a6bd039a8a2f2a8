/*
 * Pins a copy of the nearest section header above a child RecyclerView, so the header stays at the
 * top while the list scrolls. The list is found among the inflated children and uses the
 * HeaderAdapter set on this layout. One listener receives both its scroll and layout events. On
 * each event the layout either rebinds a pinned holder, found by walking upward from the first
 * visible item, or only shifts the current holder's top margin so that the next header appears to
 * push it away. Any adapter data change forces a rebind.
 */
package com.brivitra.haiku.android.infrastructure.stickyheaders

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class StickyItemLayout @JvmOverloads internal constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    var recyclerView: RecyclerView? = null
        /**
         * The setter is private, so the list is attached only from onFinishInflate. It moves the
         * scroll and layout listeners to the new list and gives that list this layout's adapter.
         */
        private set(newRecyclerView) {
            val oldRecyclerView = field
            oldRecyclerView?.removeOnScrollListener(scrollListener)
            oldRecyclerView?.removeOnLayoutChangeListener(scrollListener)
            field = newRecyclerView
            newRecyclerView?.also { rv ->
                rv.adapter = adapter
                rv.addOnScrollListener(scrollListener)
                rv.addOnLayoutChangeListener(scrollListener)
            }
        }

    private val scrollListener = ScrollListener()
    /**
     * Adapter position of the header currently pinned, or NO_POSITION when nothing is pinned.
     */
    private var stickyPosition : Int = RecyclerView.NO_POSITION
    /**
     * Position of the first header after stickyPosition, used for the push-up offset. It is
     * NO_POSITION when no header follows.
     */
    private var nextStickyPosition = RecyclerView.NO_POSITION
    private var stickyViewHolder: RecyclerView.ViewHolder? = null
    // Every kind of data change leads to a full rebind, so the pinned header is recomputed
    // from the current positions.
    private val dataObserver = object: RecyclerView.AdapterDataObserver() {
        override fun onChanged() { reassignStickyViewHolder() }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { reassignStickyViewHolder() }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { reassignStickyViewHolder() }
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { reassignStickyViewHolder() }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { reassignStickyViewHolder() }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { reassignStickyViewHolder() }
    }
    var adapter: HeaderAdapter<out RecyclerView.ViewHolder>? = null
        set(value) {
            field?.unregisterAdapterDataObserver(dataObserver)
            field = value
            recyclerView?.adapter = value
            value?.registerAdapterDataObserver(dataObserver)
        }

    private inner class ScrollListener : RecyclerView.OnScrollListener(), View.OnLayoutChangeListener {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) { updateStickyView() }
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) { updateStickyView() }
    }

    /**
     * Scans forward from the item after the pinned header: with headers at 2 and 9 and 2 pinned,
     * the result is 9. When nothing is pinned, it returns early and leaves nextStickyPosition as
     * it was.
     */
    private fun findNextStickyPosition() {
        val headers = adapter ?: return
        var pos = stickyPosition
        if (pos == RecyclerView.NO_POSITION) return

        pos += 1
        nextStickyPosition = RecyclerView.NO_POSITION

        while (pos < headers.itemCount && pos >= 0) {
            if (headers.isHeaderPosition(pos)) {
                nextStickyPosition = pos
                break
            }
            pos += 1
        }
    }

    private fun updateStickyTopMargin() {
        val rv = recyclerView ?: return
        val holder = stickyViewHolder ?: return
        val layoutParams = holder.itemView.getLayoutParams() as LayoutParams
        var dirty : Boolean
        if (nextStickyPosition == RecyclerView.NO_POSITION) {
            dirty = layoutParams.topMargin != 0
            layoutParams.topMargin = 0
        } else {
            val nextHolder = rv.findViewHolderForAdapterPosition(nextStickyPosition)
            if (nextHolder != null) {
                // Pushes the pinned header up as the next header reaches it. With a 40 px pinned
                // header and the next header's top at 25, the margin is -15. With the next
                // header's top at 100, it clamps to 0.
                val topMargin = Math.min(nextHolder.itemView.top - holder.itemView.height, 0)
                dirty = layoutParams.topMargin != topMargin
                layoutParams.topMargin = topMargin
            } else {
                dirty = layoutParams.topMargin != 0
                layoutParams.topMargin = 0
            }
        }
        // Setting layoutParams requests a new layout, so it is skipped when the margin has not
        // changed.
        if (dirty) {
            holder.itemView.layoutParams = layoutParams
        }
    }

    /**
     * True when nothing is pinned yet, or when the first visible item has moved above the pinned
     * header or reached the next one. With headers at 5 and 12 and 5 pinned, a first child at 3 or
     * 12 needs a rebind, while one at 8 does not.
     */
    private val needsStickyViewHolderAssignment: Boolean get() {
        val rv = recyclerView ?: return false
        if (rv.childCount <= 0) return false

        val curStickyPos = stickyPosition
        val nxtStickyPos = nextStickyPosition
        if (curStickyPos == RecyclerView.NO_POSITION) {
            return true
        } else {
            val firstChildPosition = rv.getChildAdapterPosition(rv.getChildAt(0))
            return firstChildPosition != RecyclerView.NO_POSITION
                && (firstChildPosition < curStickyPos
                    || (firstChildPosition >= nxtStickyPos && nxtStickyPos != RecyclerView.NO_POSITION))
        }
    }

    private fun updateStickyView() {
        if (needsStickyViewHolderAssignment) {
            reassignStickyViewHolder()
        } else {
            updateStickyTopMargin()
        }
    }

    private fun reassignStickyViewHolder() {
        // This layout builds and binds its own holders from adapter, so it requires the list to
        // use that same instance and throws otherwise.
        if (this.recyclerView?.adapter !== adapter) throw InternalError("RecyclerView.adapter and StickyItemLayout.adapter are not the same object instance")
        val rv = this.recyclerView ?: return
        val headers = this.adapter as? HeaderAdapter<RecyclerView.ViewHolder> ?: return
        // determine the closest sticky header item position (upward) from the current first visible item
        var nextStickyItem = if (rv.childCount > 0) rv.getChildAdapterPosition(rv.getChildAt(0)) else if (headers.itemCount <= 0) RecyclerView.NO_POSITION else 0
        while (true) {
            if (nextStickyItem < 0 || nextStickyItem >= headers.itemCount) {
                nextStickyItem = RecyclerView.NO_POSITION
                break
            }
            if (headers.isHeaderPosition(nextStickyItem)) {
                break
            }
            --nextStickyItem
        }
        if (nextStickyItem == RecyclerView.NO_POSITION) {
            setStickyViewHolder(null)
        } else if (nextStickyItem != stickyPosition) {
            val viewType = headers.getItemViewType(nextStickyItem)
            val newViewHolder = headers.createViewHolder(this, viewType)
            setStickyViewHolder(newViewHolder)
            newViewHolder?.also { holder ->
                headers.bindViewHolder(holder, nextStickyItem)
                holder.itemView.requestLayout()
            }
        } else if (nextStickyItem == stickyPosition) {
            stickyViewHolder?.also { holder ->
                headers.bindViewHolder(holder, nextStickyItem)
            }
        }

        stickyPosition = nextStickyItem
        findNextStickyPosition()
        updateStickyTopMargin()
    }

    /**
     * Detaches the old pinned view and adds the new one at full width. Because it is added last,
     * the frame draws it over the list.
     */
    private fun setStickyViewHolder(holder: RecyclerView.ViewHolder?) {
        val oldStickyView = stickyViewHolder?.itemView
        removeView(oldStickyView)
        oldStickyView?.removeOnLayoutChangeListener(scrollListener)
        stickyViewHolder = holder
        holder?.also {
            addOnLayoutChangeListener(scrollListener)
            addView(holder.itemView, generateDefaultLayoutParams().also { lp ->
                lp.width = LayoutParams.MATCH_PARENT
                lp.height = LayoutParams.WRAP_CONTENT
            })
        }
    }


    fun scrollTo(position: Int, offset: Int? = null) {
        val rv = this.recyclerView ?: return
        val layoutManager: RecyclerView.LayoutManager = rv.layoutManager ?: return
        // If we have an offset and our layout manager can handle it, scroll to position with offset
        if (offset != null && layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(position, offset)
        } else {
            layoutManager.scrollToPosition(position)
        }
    }


    fun smoothScrollTo(position: Int, snapPreference: Int) {
        val rv = this.recyclerView ?: return
        val layoutManager: RecyclerView.LayoutManager = rv.layoutManager ?: return
        val context = this.context

        // The scroller's vertical snap is the caller's snapPreference, for example
        // LinearSmoothScroller.SNAP_TO_START to end with the target at the top.
        val scroller = TopSnapScroller(context, snapPreference)
        scroller.targetPosition = position
        layoutManager.startSmoothScroll(scroller)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Takes the first RecyclerView among the direct children; nested children are not
        // searched.
        val views = childCount
        (0 until views).forEach { idx ->
            val v = getChildAt(idx)
            if (v is RecyclerView) {
                recyclerView = v
                return
            }
        }
    }

    private class TopSnapScroller(context: Context, private val snapPreference: Int) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return this.snapPreference
        }
    }
}
