/*
 * Factory used by CellType.Event to wrap an inflated single_patient_event_cell view in an
 * EventCellBinding.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class EventBinder extends Lambda<EventCellBinding> implements Function1<View, EventCellBinding> {
    public static final EventBinder INSTANCE = new EventBinder();

    EventBinder() {
        super(1);
    }

    @Override
    public final EventCellBinding invoke(View view) {
        // The view argument must not be null.
        Intrinsics.checkParameterIsNotNull(view, "it");
        return new EventCellBinding(view);
    }
}
