/*
 * Holds an activity's bottom sheet: its behavior (the sheet starts hidden) and its title view. An
 * activity whose layout has no sheet gets a controller with neither.
 */
package com.brivitra.haiku.android.infrastructure;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetController {
    private final BottomSheetBehavior<ViewGroup> behavior;
    private final TextView title;

    public BottomSheetController(BottomSheetBehavior<ViewGroup> behavior, TextView title) {
        this.behavior = behavior;
        this.title = title;
    }
}
