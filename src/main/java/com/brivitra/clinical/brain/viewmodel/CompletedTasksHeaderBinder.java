/*
 * Factory used by CellType.CompletedTasksHeader to wrap the inflated view in a
 * TimelineCellBinding. IntervalHeaderViewModel reports this cell type.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class CompletedTasksHeaderBinder extends Lambda<TimelineCellBinding> implements Function1<View, TimelineCellBinding> {
    public static final CompletedTasksHeaderBinder INSTANCE = new CompletedTasksHeaderBinder();

    CompletedTasksHeaderBinder() {
        super(1);
    }

    @Override
    public final TimelineCellBinding invoke(View view) {
        // A null view throws before the binding is built.
        Intrinsics.checkParameterIsNotNull(view, "it");
        return new TimelineCellBinding(view);
    }
}
