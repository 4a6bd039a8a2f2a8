/*
 * Keeps values in insertion order and remembers one designated key, which firstKey and firstValue
 * return ahead of insertion order. findFirst searches depth-first, descending into each value's
 * childContainer.
 */
package com.brivitra.util.tree

class NestedMap<K, V : TreeNode<V>> {

    private var lastKey: K? = null
    private val map: LinkedHashMap<K, V> = LinkedHashMap()

    fun put(key: K, value: V, setAsLast: Boolean) {
        if (setAsLast) {
            lastKey = key
            // Removing before reinserting moves an existing key to the end of the LinkedHashMap
            // order, while a plain overwrite keeps its old position.
            if (map.containsKey(key)) {
                map.remove(key)
            }
        }

        map[key] = value
    }

    fun findFirst(condition: (V) -> Boolean): V? =
        map
            .asSequence()
            .map { entry ->
                if (condition(entry.value)) {
                    entry.value
                } else {
                    entry.value.childContainer?.findFirst(condition)
                }
            }
            .filterNotNull()
            .firstOrNull()

    fun forEach(operation: (K, V) -> Unit) {
        for ((key, value) in map) {
            operation(key, value)
        }
    }

    fun firstValue(): V? {
        val key = firstKey() ?: return null
        return get(key)
    }

    /**
     * With no designated key, the earliest inserted key becomes the designated one. On an empty
     * map it stays null.
     */
    fun firstKey(): K? =
        lastKey ?: map.keys.firstOrNull()
            .also { key -> lastKey = key }

    fun get(key: K): V? = map[key]

    fun remove(key: K): V? {
        if (lastKey == key) {
            lastKey = null
        }

        return map.remove(key)
    }
}
