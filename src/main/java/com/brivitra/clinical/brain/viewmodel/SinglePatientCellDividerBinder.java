/*
 * Factory used by CellType.SinglePatientCellDivider to wrap an inflated
 * single_patient_cell_divider view in a DividerViewHolder.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SinglePatientCellDividerBinder extends Lambda<DividerViewHolder> implements Function1<View, DividerViewHolder> {
    public static final SinglePatientCellDividerBinder INSTANCE = new SinglePatientCellDividerBinder();

    SinglePatientCellDividerBinder() {
        super(1);
    }

    @Override
    public final DividerViewHolder invoke(View view) {
        // Each call builds a new holder around the given view.
        Intrinsics.checkParameterIsNotNull(view, "it");
        return new DividerViewHolder(view);
    }
}
