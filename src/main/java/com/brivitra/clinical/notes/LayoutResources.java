/*
 * Layouts of the notes screens.
 */
package com.brivitra.clinical.notes;

import com.brivitra.rover.R;

/**
 * These constants mirror R.layout entries; renaming a layout resource without updating this class
 * breaks the build.
 */
public final class LayoutResources {
    public static final int note_details_dialog = R.layout.note_details_dialog;
    public static final int note_entry_fragment = R.layout.note_entry_fragment;

    private LayoutResources() {
    }
}
