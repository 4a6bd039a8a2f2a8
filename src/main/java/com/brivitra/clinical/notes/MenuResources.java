/*
 * Menus of the notes screens.
 */
package com.brivitra.clinical.notes;

import com.brivitra.rover.R;

public final class MenuResources {
    public static final int note_entry_menu = R.menu.note_entry_menu;
    /**
     * The Java name notesMenu differs from the resource name notes_menu; code refers to the
     * former.
     */
    public static final int notesMenu = R.menu.notes_menu;

    private MenuResources() {
    }
}
