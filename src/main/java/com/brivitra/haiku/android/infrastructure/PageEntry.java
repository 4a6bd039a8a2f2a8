/*
 * A navigation entry as the patient workspace keeps it for its pages.
 */
package com.brivitra.haiku.android.infrastructure;

import com.brivitra.haiku.android.MenuEntry;

public class PageEntry extends NavigationEntry {
    public PageEntry(MenuEntry menuEntry) {
        super(menuEntry);
    }

    public PageEntry(MenuEntry.MenuEntryKind kind) {
        super(kind);
    }
}
