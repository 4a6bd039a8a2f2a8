/*
 * Maps each kind of list cell to the layout it inflates and the function that wraps that inflated
 * view in its binding. View models report a CellType, and the Companion turns a type, or its
 * ordinal, back into a fresh binding for a parent view.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.clinical.brain.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum CellType {
    MultiPatient(
        R.layout.multi_patient_cell,
        MultiPatientBinder.INSTANCE
    ),
    Task(
        R.layout.single_patient_task_cell,
        TaskBinder.INSTANCE
    ),
    Medication(
        R.layout.single_patient_medication_cell,
        MedicationBinder.INSTANCE
    ),
    Event(
        R.layout.single_patient_event_cell,
        EventBinder.INSTANCE
    ),
    IntervalHeader(
        R.layout.single_patient_interval_header_cell,
        IntervalHeaderBinder.INSTANCE
    ),
    CompletedTasksHeader(
        R.layout.single_patient_completed_tasks_header_cell,
        CompletedTasksHeaderBinder.INSTANCE
    ),
    ChunkHeader(
        R.layout.single_patient_chunk_header_cell,
        ChunkHeaderBinder.INSTANCE
    ),
    SinglePatientCellDivider(
        R.layout.single_patient_cell_divider,
        SinglePatientCellDividerBinder.INSTANCE
    );

    public static final Companion Companion = new Companion(null);
    private final int layoutRes;
    private final Function1<View, CellBinding<? extends CellViewModel>> initializeBinding;

    public static final class Companion {
        public final CellBinding<? extends CellViewModel> create(CellType cellType, LayoutInflater layoutInflater, ViewGroup parent) {
            Intrinsics.checkParameterIsNotNull(cellType, "cellType");
            Intrinsics.checkParameterIsNotNull(layoutInflater, "layoutInflater");
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            Function1<View, CellBinding<? extends CellViewModel>> binding = cellType.initializeBinding;
            int layoutRes = cellType.layoutRes;
            // attachToRoot is false: the parent only supplies layout parameters, and the view is
            // returned unattached.
            View view = layoutInflater.inflate(layoutRes, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "layoutInflater.inflate(c…layoutRes, parent, false)");
            return binding.invoke(view);
        }

        public final CellBinding<? extends CellViewModel> createForOrdinal(int ordinal, LayoutInflater layoutInflater, ViewGroup parent) {
            Intrinsics.checkParameterIsNotNull(layoutInflater, "layoutInflater");
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            // The ordinal must come from CellType.ordinal(). An out-of-range value throws
            // ArrayIndexOutOfBoundsException, and reordering the constants changes which type each
            // ordinal names.
            CellType type = CellType.values()[ordinal];
            return create(type, layoutInflater, parent);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Kotlin callers' form of Companion.create.
     */
    public static CellBinding<? extends CellViewModel> create(CellType cellType, LayoutInflater layoutInflater, ViewGroup parent) {
        return Companion.create(cellType, layoutInflater, parent);
    }

    CellType(int layoutRes, Function1<? super View, ? extends CellBinding<? extends CellViewModel>> initializeBinding) {
        this.layoutRes = layoutRes;
        // The cast stores the wildcard-typed function under the field's exact type. This works
        // because any function accepting a supertype of View accepts a View.
        this.initializeBinding = (Function1<View, CellBinding<? extends CellViewModel>>) (Function1) initializeBinding;
    }
}
