/*
 * Factory used by CellType.IntervalHeader to wrap an inflated single_patient_interval_header_cell
 * view in a TimelineViewHolder.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IntervalHeaderBinder extends Lambda<TimelineViewHolder> implements Function1<View, TimelineViewHolder> {
    /**
     * Stateless, so this single instance is shared by every header cell.
     */
    public static final IntervalHeaderBinder INSTANCE = new IntervalHeaderBinder();

    IntervalHeaderBinder() {
        super(1);
    }

    @Override
    public final TimelineViewHolder invoke(View view) {
        Intrinsics.checkParameterIsNotNull(view, "it");
        return new TimelineViewHolder(view);
    }
}
