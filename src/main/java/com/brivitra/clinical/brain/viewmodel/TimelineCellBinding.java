/*
 * Binds an IntervalHeaderViewModel's timeline summary to a TimelineView;
 * CompletedTasksHeaderBinder creates it.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import com.brivitra.clinical.brain.R;
import com.brivitra.clinical.brain.view.TimelineView;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineCellBinding extends CellBinding<IntervalHeaderViewModel> {
    private final TimelineView timeView;

    @Override
    public void bindView() {
        // Drawing is delegated to CellBindings.bindTimeline, fed the summary built once in the
        // view model's constructor.
        CellBindings.bindTimeline(timeView, getViewModel().getSummary());
    }

    public TimelineCellBinding(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        // A layout without single_patient_time_view fails here, at construction.
        View findViewById = view.findViewById(R.id.single_patient_time_view);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.single_patient_time_view)");
        timeView = (TimelineView) findViewById;
    }
}
