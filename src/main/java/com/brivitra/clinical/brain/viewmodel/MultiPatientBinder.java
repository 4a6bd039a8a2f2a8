/*
 * Factory used by CellType.MultiPatient to wrap an inflated multi_patient_cell view in a
 * PatientViewHolder.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MultiPatientBinder extends Lambda<PatientViewHolder> implements Function1<View, PatientViewHolder> {
    /**
     * One shared instance serves every cell, since the factory holds no state.
     */
    public static final MultiPatientBinder INSTANCE = new MultiPatientBinder();

    MultiPatientBinder() {
        super(1);
    }

    @Override
    public final PatientViewHolder invoke(View view) {
        Intrinsics.checkParameterIsNotNull(view, "it");
        return new PatientViewHolder(view);
    }
}
