/*
 * Factory used by CellType.Task to wrap an inflated single_patient_task_cell view in a
 * SinglePatientViewHolder.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TaskBinder extends Lambda<SinglePatientViewHolder> implements Function1<View, SinglePatientViewHolder> {
    public static final TaskBinder INSTANCE = new TaskBinder();

    TaskBinder() {
        // Arity 1: the function takes exactly one argument, the inflated view.
        super(1);
    }

    @Override
    public final SinglePatientViewHolder invoke(View view) {
        Intrinsics.checkParameterIsNotNull(view, "it");
        return new SinglePatientViewHolder(view);
    }
}
