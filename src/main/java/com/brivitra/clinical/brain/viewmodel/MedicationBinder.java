/*
 * Factory used by CellType.Medication to wrap an inflated single_patient_medication_cell view in a
 * MedicationViewHolder.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MedicationBinder extends Lambda<MedicationViewHolder> implements Function1<View, MedicationViewHolder> {
    public static final MedicationBinder INSTANCE = new MedicationBinder();

    MedicationBinder() {
        super(1);
    }

    @Override
    public final MedicationViewHolder invoke(View view) {
        Intrinsics.checkParameterIsNotNull(view, "it");
        return new MedicationViewHolder(view);
    }
}
