/*
 * Keeps a stack of clipboard listeners so that only the most recently pushed one is registered
 * with the system clipboard. Removing a listener brings back the one it displaced. getCurrentTag
 * reports the tag of whichever listener is active, and storeClip hands the current primary clip
 * and optional text to the cache.
 */
package com.brivitra.haiku.android.infrastructure.clipboard

import android.content.ClipboardManager
import android.content.Context
import java.util.Stack

class ClipboardTracker(context: Context, private val cache: ClipboardStore) {
    private val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * Holds the listeners displaced by pushListener, most recent on top.
     */
    private val listenerStack: Stack<ClipboardListener> = Stack()
    private var currentListener: ClipboardListener = createDefaultListener()

    private fun createDefaultListener(): ClipboardListener = ClipboardListener({ "" }, this)

    fun createListener(getTag: () -> String): ClipboardListener = ClipboardListener(getTag, this)

    fun pushListener(listener: ClipboardListener) {
        // The outgoing listener is unregistered before the new one is added, so at most one
        // listener from this tracker hears clip changes.
        clipboardManager.removePrimaryClipChangedListener(currentListener.clipChangedListener)
        listenerStack.push(currentListener)
        clipboardManager.addPrimaryClipChangedListener(listener.clipChangedListener)
        currentListener = listener
    }

    /**
     * Removing the active listener unregisters it and re-registers the one beneath it. Removing a
     * buried listener only drops it from the stack and leaves the registrations as they are.
     */
    fun removeListener(listener: ClipboardListener) {
        if (currentListener == listener) {
            clipboardManager.removePrimaryClipChangedListener(listener.clipChangedListener)
            if (listenerStack.isNotEmpty()) {
                val prevListener = listenerStack.pop()
                clipboardManager.addPrimaryClipChangedListener(prevListener.clipChangedListener)
                currentListener = prevListener
            } else {
                currentListener = createDefaultListener()
            }
        } else {
            listenerStack.remove(listener)
        }
    }

    fun getCurrentTag(): String {
        return currentListener.getTag()
    }

    fun storeClip(text: String?) {
        cache.save(clipboardManager.getPrimaryClip(), text)
    }
}
