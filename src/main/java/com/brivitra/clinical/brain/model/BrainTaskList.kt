/*
 * Wraps a mutable list of schedule items and serves filtered views of its task items, each built
 * on first read and kept until the list changes. Every mutating list method clears all cached
 * views before delegating, so the next read rebuilds them from current contents, while read-only
 * methods delegate directly. Each view is itself a BrainTaskList over a fresh copy, so it has its
 * own caches and can be filtered further, and changing a view leaves this list untouched.
 */
package com.brivitra.clinical.brain.model

import com.brivitra.clinical.brain.MedicationIconsKt
import com.brivitra.clinical.model.mar.LinkedOrderType

class BrainTaskList<A : ScheduleItem>(
    private val scheduledItems: MutableList<A> = mutableListOf()
) : MutableList<A>
{
    /**
     * Drops every derived view so that taskItems, incomplete, highPriority and the per-type views
     * are rebuilt from the updated list on their next access.
     */
    private fun invalidateCaches()
    {
        taskItemsCache = null
        incompleteCache = null
        highPriorityCache = null
        byTaskTypeCache.clear()
    }

    /**
     * Null means the view has not been built yet or was invalidated since the last change.
     */
    private var taskItemsCache: BrainTaskList<TaskItem>? = null
    val taskItems: BrainTaskList<TaskItem>
        get() {
            if (taskItemsCache == null)
            {
                // Keeps only the TaskItem elements, in list order, copied into a new list.
                taskItemsCache = BrainTaskList(scheduledItems.filterIsInstance<TaskItem>().toMutableList())
            }
            return taskItemsCache!!
        }
    fun hasTaskItems(): Boolean
    {
        return taskItems.isNotEmpty()
    }
    private var incompleteCache: BrainTaskList<TaskItem>? = null
    val incomplete: BrainTaskList<TaskItem>
        get() {
            if (incompleteCache == null)
            {
                // Built from taskItems, so reading this also builds and caches taskItems.
                incompleteCache = BrainTaskList(taskItems.filter { !it.isComplete }.toMutableList())
            }
            return incompleteCache!!
        }
    private var highPriorityCache: BrainTaskList<TaskItem>? = null
    val highPriority: BrainTaskList<TaskItem>
        get() {
            if (highPriorityCache == null)
            {
                highPriorityCache = BrainTaskList(taskItems.filter { it.isHighPriority }.toMutableList())
            }
            return highPriorityCache!!
        }
    /**
     * Holds one entry per TaskType queried. A type with no tasks still gets an empty list stored,
     * so later calls skip the filter.
     */
    private val byTaskTypeCache = mutableMapOf<TaskType, BrainTaskList<TaskItem>>()
    fun ofTaskType(taskType: TaskType): BrainTaskList<TaskItem>
    {
        if (!byTaskTypeCache.containsKey(taskType))
        {
            byTaskTypeCache[taskType] = BrainTaskList(taskItems.filterTo(ArrayList<TaskItem>()) { it.taskType == taskType })
        }
        // The entry is always present here, because it was inserted above if missing.
        return byTaskTypeCache[taskType] as BrainTaskList<TaskItem>
    }
    fun hasTasks(taskType: TaskType): Boolean
    {
        return ofTaskType(taskType).isNotEmpty()
    }
    /**
     * Not cached, unlike the other views: every read filters again and allocates a new list.
     */
    val completed: BrainTaskList<TaskItem>
        get() = BrainTaskList(taskItems.filter { it.isComplete }.toMutableList())

    /**
     * An empty list, or one with no task items, gives false rather than true.
     */
    val allComplete: Boolean
        get() = hasTaskItems() && incomplete.isEmpty()

    // With administration tasks present, only the first order of an "or" link group is counted
    fun countExcludingLinkedAlternatives(): Int
    {
        // Without administration tasks, every schedule item counts, linked or not.
        if (!hasTasks(TaskType.Administration))
        {
            return size
        }
        // For example, three medications in one Or group with link indexes 1, 2 and 3, plus one
        // task item, give 2. Items that are not Medication, or whose link type is not Or, always
        // count.
        return scheduledItems.count {
            when ((it as? Medication)?.let { m -> MedicationIconsKt.getLinkType(m) })
            {
                LinkedOrderType.Or -> (it as Medication).info!!.linkedOrderInformation!!.linkIndex == 1
                else -> true
            }
        }
    }

    override fun contains(element: A): Boolean
    {
        return scheduledItems.contains(element)
    }

    override fun containsAll(elements: Collection<A>): Boolean
    {
        return scheduledItems.containsAll(elements)
    }

    override fun get(index: Int): A
    {
        return scheduledItems.get(index)
    }

    override fun indexOf(element: A): Int
    {
        return scheduledItems.indexOf(element)
    }

    override val size: Int
        get() = scheduledItems.size

    override fun isEmpty(): Boolean
    {
        return scheduledItems.isEmpty()
    }

    override fun iterator(): MutableIterator<A>
    {
        return listIterator()
    }

    override fun lastIndexOf(element: A): Int
    {
        return scheduledItems.lastIndexOf(element)
    }

    override fun listIterator(): MutableListIterator<A>
    {
        return listIterator(0)
    }

    override fun listIterator(index: Int): MutableListIterator<A>
    {
        val inner = scheduledItems.listIterator(index)
        return object : MutableListIterator<A> by inner
        {
            override fun add(element: A)
            {
                invalidateCaches()
                inner.add(element)
            }
            override fun remove()
            {
                invalidateCaches()
                inner.remove()
            }
            override fun set(element: A)
            {
                invalidateCaches()
                inner.set(element)
            }
        }
    }

    /**
     * Caches are cleared unconditionally before the backing list changes, so even a call that
     * leaves the list unchanged discards them.
     */
    override fun add(element: A): Boolean
    {
        invalidateCaches()
        return scheduledItems.add(element)
    }

    override fun add(index: Int, element: A)
    {
        invalidateCaches()
        scheduledItems.add(index, element)
    }

    override fun addAll(elements: Collection<A>): Boolean
    {
        invalidateCaches()
        return scheduledItems.addAll(elements)
    }

    override fun addAll(index: Int, elements: Collection<A>): Boolean
    {
        invalidateCaches()
        return scheduledItems.addAll(index, elements)
    }

    override fun clear()
    {
        invalidateCaches()
        scheduledItems.clear()
    }

    override fun remove(element: A): Boolean
    {
        invalidateCaches()
        return scheduledItems.remove(element)
    }

    override fun removeAll(elements: Collection<A>): Boolean
    {
        invalidateCaches()
        return scheduledItems.removeAll(elements)
    }

    override fun removeAt(index: Int): A
    {
        invalidateCaches()
        return scheduledItems.removeAt(index)
    }

    override fun retainAll(elements: Collection<A>): Boolean
    {
        invalidateCaches()
        return scheduledItems.retainAll(elements)
    }

    override fun set(index: Int, element: A): A
    {
        invalidateCaches()
        return scheduledItems.set(index, element)
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<A>
    {
        val inner = scheduledItems.subList(fromIndex, toIndex)
        return object : AbstractMutableList<A>()
        {
            override val size: Int
                get() = inner.size
            override fun get(index: Int): A = inner[index]
            override fun add(index: Int, element: A)
            {
                invalidateCaches()
                inner.add(index, element)
            }
            override fun removeAt(index: Int): A
            {
                invalidateCaches()
                return inner.removeAt(index)
            }
            override fun set(index: Int, element: A): A
            {
                invalidateCaches()
                return inner.set(index, element)
            }
        }
    }
}
