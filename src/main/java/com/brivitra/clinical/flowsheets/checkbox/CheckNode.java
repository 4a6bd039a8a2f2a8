/*
 * Holds one node of a check tree: its key, its child keys, its last stored state and two flags
 * that CheckTreeModel reads when setting and counting.
 */
package com.brivitra.clinical.flowsheets.checkbox;

import java.util.ArrayList;
import java.util.List;

/**
 * A node in a CheckTreeModel.
 */
public class CheckNode {

    /**
     * Must be unique.
     */
    public String key;

    /**
     * These are keys that should also be checked if we are checked.
     */
    public List<String> children;

    /**
     * This is the value of this node, as of the last update.
     */
    public CheckState state;

    /**
     * If this flag is set, setting the checked state does not change this node.
     */
    public boolean pinned;

    /**
     * Only leaf nodes with this flag set are included in the checked count.
     */
    public boolean counted;

    public CheckNode()
    {
        // The defaults give an unpinned, counted, Unchecked leaf, since an empty child list makes
        // hasChildren() false.
        children = new ArrayList<>();
        state = CheckState.Unchecked;
        pinned = false;
        counted = true;
    }

    public boolean hasChildren()
    {
        return !children.isEmpty();
    }
}
