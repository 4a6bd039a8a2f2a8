/*
 * A value kept in a NestedMap that may hold a further NestedMap of its children.
 */
package com.brivitra.util.tree

interface TreeNode<V : TreeNode<V>> {
    val childContainer: NestedMap<*, V>?
}
