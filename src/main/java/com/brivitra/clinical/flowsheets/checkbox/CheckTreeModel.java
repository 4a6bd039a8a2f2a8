/*
 * Keeps a flat map of check nodes keyed by string, where parents list child keys and only leaves
 * store their own state. Parent state is never stored; getState derives it on every call by
 * recursing through the children. Writes go through setChecked, which pushes a value down to every
 * unpinned leaf, and updateNode adjusts a lazily created count of checked leaves that getCountData
 * exposes as LiveData. clear drops both the nodes and the count holder.
 */
package com.brivitra.clinical.flowsheets.checkbox;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * This class ties together checkbox updates from a tree of nodes, rolling-up the state from children to parents
 * as needed.
 */
public class CheckTreeModel {

    /**
     * Maps from node keys to the actual node objects.
     */
    private Map<String, CheckNode> nodes;

    /**
     * Contains the current count of checked items.
     */
    private MutableLiveData<Integer> countData;

    public CheckTreeModel()
    {
        this.nodes = new HashMap<>();
    }

    /**
     * Iterate the leaf nodes, and count the checked ones.
     */
    private Integer countChecked()
    {
        Integer count = 0;
        for (String key : nodes.keySet())
        {
            CheckNode node = nodes.get(key);
            // Only counted leaves add to the total; parents are skipped because their state is
            // derived from their leaves.
            if (!node.hasChildren() && node.counted && isChecked(key))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Update the given node to the new value, adjusting the checked count.
     */
    private void updateNode(CheckNode node, boolean newValue)
    {
        CheckState newState = newValue ? CheckState.Checked : CheckState.Unchecked;
        if (node.state != newState)
        {
            // getCountData makes sure countData exists before n is called on it below.
            Integer count = getCountData().getValue();
            node.state = newState;
            if (!node.counted) return;
            if (newState == CheckState.Checked)
            {
                countData.setValue(count + 1);
            }
            else
            {
                countData.setValue(count - 1);
            }
        }
    }

    /**
     * Add a new node to this model.
     */
    public void addNode(CheckNode node)
    {
        if (!nodes.containsKey(node.key))
        {
            nodes.put(node.key, node);
        }
        else
        {
            // A duplicate key keeps the first node object: pinned is OR-ed in, the state is
            // replaced unless the stored one is already Checked, and the new node's children are
            // ignored.
            CheckNode oldNode = nodes.get(node.key);
            oldNode.pinned |= node.pinned;
            if (oldNode.state != CheckState.Checked) oldNode.state = node.state;
        }
    }

    /**
     * Return the current checked-status for the given node, winding through any children.
     */
    public CheckState getState(String key)
    {
        if (nodes.containsKey(key))
        {
            CheckNode node = nodes.get(key);
            if (!node.hasChildren()) return node.state;
            // Example: three children with two Checked give children = 2, which is neither 3 nor
            // 0, so the result is PartialChecked.
            int children = 0;

            // count the checked kids
            for (String ckey : node.children)
            {
                // A PartialChecked child does not count, so a parent whose children are one
                // partial and one unchecked reports Unchecked.
                if (getState(ckey) == CheckState.Checked)
                {
                    children++;
                }
            }

            // if they are all checked, return 'Checked'
            if (children == node.children.size()) return CheckState.Checked;

            // no children are checked, then it's unchecked
            if (children == 0) return CheckState.Unchecked;

            // otherwise, something is selected but not all
            return CheckState.PartialChecked;
        }
        // Unknown keys read as Unchecked, and so do child keys that have no node.
        return CheckState.Unchecked;
    }

    /**
     * Return the checked data value, creating it if necessary.
     */
    public LiveData<Integer> getCountData()
    {
        if (countData == null)
        {
            countData = new MutableLiveData<>();
            // The first count is taken from the nodes present at this moment; later changes reach
            // it only through updateNode.
            countData.setValue(countChecked());
        }
        return countData;
    }

    /**
     * Return true iff the node with the given key is fully checked.
     */
    public boolean isChecked(String key)
    {
        return getState(key) == CheckState.Checked;
    }

    /**
     * Return true iff the given node, or all of its children, are pinned.
     */
    public boolean isAllChecked(String key)
    {
        // A leaf reports its pinned flag, a parent is true only when every child is, checked
        // recursively, and unknown keys give false.
        if (nodes.containsKey(key))
        {
            CheckNode node = nodes.get(key);

            // shortcut
            if (!node.hasChildren()) return node.pinned;

            // count the pinned kids
            int children = 0;
            for (String ckey : node.children)
            {
                if (isAllChecked(ckey))
                {
                    children++;
                }
            }

            // if they are all pinned, so is this node
            if (children == node.children.size()) return true;
        }
        return false;
    }

    public void clear()
    {
        nodes.clear();
        // Setting countData to null makes the next getCountData build a new holder; callers keep
        // whatever object they already received.
        countData = null;
    }

    /**
     * Update the selected state of the node with given key.
     */
    public void setChecked(String key, boolean newValue)
    {
        if (nodes.containsKey(key))
        {
            CheckNode node = nodes.get(key);
            // A pinned leaf falls into the loop below, but its child list is empty, so it stays
            // unchanged; a parent recurses whether or not it is pinned.
            if (!node.hasChildren() && !node.pinned)
            {
                updateNode(node, newValue);
            }
            else for (String ckey : node.children)
            {
                setChecked(ckey, newValue);
            }
        }
    }

    /**
     * Switch the node identified by the given key to the opposite state.
     */
    public void toggle(String key)
    {
        // Any state other than fully Checked, including PartialChecked, toggles to checking every
        // unpinned leaf; Checked toggles to unchecking them.
        setChecked(key, !isChecked(key));
    }
}
